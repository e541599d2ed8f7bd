/*
 * Gathers the app's small helpers: time and size formatting, keyboard, popup and picker handling,
 * and reading pictures and contacts through the ContentResolver. customNewCompressImage builds on
 * customCompressImage and the two static size limits. getAccountId falls back from the in-memory
 * user to the stored JSON. getPhoneContacts checks each number against the local friend table
 * before handing its list to a Handler. Most failures become null, a fallback value or a toast
 * rather than an exception.
 */
package cn.renrevik.easyencryption.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.DatePicker;
import cn.addapp.pickers.picker.SinglePicker;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.ContactInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * The largest picture customCompressImage returns; the camera screen sets them to its photo's size.
     */
    public static int setMaxWidth = 720;
    /**
     * Static and shared, so a size set by one screen applies to every later compression.
     */
    public static int setMaxHeight = 1280;

    /**
     * The time since startMillis: unit 0 in days, 1 in hours, any other in minutes.
     */
    public static float caculateTime(long startMillis, int unit) {
        long span = System.currentTimeMillis() - startMillis;
        // Float division keeps the fraction: 90 minutes give 1.5 with unit 1 and 90.0 with unit 2;
        // a future startMillis gives a negative value.
        float perUnit = unit == 0 ? 24 * 3600 * 1000f : unit == 1 ? 3600 * 1000f : 60 * 1000f;
        return span / perUnit;
    }

    public static void clipTextToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the clipboard holds the given text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * The picture at uri, scaled down by a power of two to fit setMaxWidth x setMaxHeight; null if
     * it can't be read.
     */
    public static Bitmap customCompressImage(Uri uri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's size; no pixels are decoded.
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The stream is opened a second time because the bounds pass has used up the first
            // one.
            in.close();
            int sample = 1;
            // Doubles the sample while halving once more still reaches a limit. Example: a 4000 x
            // 3000 picture with limits 720 x 1280 steps 1, 2, 4 and stops because 4000/8 = 500 is
            // below 720 and 3000/8 is below 1280, so it decodes at 1000 x 750.
            while (options.outWidth / (sample * 2) >= setMaxWidth || options.outHeight / (sample * 2) >= setMaxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            // A failed open or read ends here, as does a RuntimeException such as a
            // NullPointerException from a null stream.
            return null;
        }
    }

    /**
     * The picture at path saved again as a JPEG of the given quality in the app's cache folder.
     */
    public static File customNewCompressImage(String path, Context context, int quality) {
        Bitmap bitmap = customCompressImage(Uri.fromFile(new File(path)), context);
        File out = new File(context.getCacheDir(), getPictureName() + ".jpg");
        if (bitmap == null) {
            // When decoding fails, the original file comes back, so callers always get a file but
            // not always a compressed copy.
            return new File(path);
        }
        try {
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.close();
            return out;
        } catch (IOException e) {
            // Same fallback to the original when writing the JPEG fails.
            return new File(path);
        }
    }

    public static void disableNavigationViewScrollbars(NavigationView navigationView) {
        if (navigationView != null && navigationView.getChildCount() > 0) {
            // Child 0 holds the menu list, whose vertical scrollbar this turns off.
            navigationView.getChildAt(0).setVerticalScrollBarEnabled(false);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel instead of truncating: 2.6 px gives 3, not 2.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * The id of the signed-in user, "" when there is none.
     */
    public static String getAccountId(Context context) {
        UserInfo user = BaseApplication.curUser;
        if (user == null) {
            // Falls back to the JSON saved under UserInfo.localStorageKey; when nothing is stored
            // the setting reads "", Gson returns null for it, and the result is "".
            user = GSonUtil.createGSon().fromJson(
                    SharedPreferenceUtil.getSahrePreference(context, UserInfo.localStorageKey), UserInfo.class);
        }
        return user == null ? "" : String.valueOf(user.getId());
    }

    /**
     * The bitmap as PNG bytes (null for no bitmap).
     */
    public static byte[] getByteArrary(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String getCurrentTime() {
        // A new formatter for each call, in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * The part after the last "."; the whole name when there is none.
     */
    public static String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            // Requires the dot to be before the last character: "photo.jpg" gives "jpg", ".bashrc"
            // gives "bashrc", and "a." comes back as "a.".
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        // null and "" come back as given.
        return filename;
    }

    /**
     * The size in bytes; 0 for a path that is not a file.
     */
    public static long getFileSize(File file) {
        // Directories and missing paths give 0.
        return file != null && file.isFile() ? file.length() : 0;
    }

    public static String getFormatDouble(double value) {
        // DecimalFormat rounds half-even and uses the default locale's separators: 0.125 gives
        // "0.12".
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * The digits of a text such as "10件/箱" ("10"); "0" when it has none.
     */
    public static String getNumbers(String text) {
        if (text == null) {
            return "0";
        }
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        // Only the first run of digits counts: "1.5kg" gives "1".
        return matcher.find() ? matcher.group() : "0";
    }

    /**
     * Reads the phone book on the calling thread and hands the List of ContactInfo to the handler
     * (msg.obj). Numbers already in the friend list are marked ISADDUSER, the others ISNOUSER.
     */
    public static void getPhoneContacts(Context context, Handler handler) {
        List<ContactInfo> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Phone rows are one per number, so a contact with two numbers is listed twice.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);
            DBManager dbManager = DBManager.getInstance(context);
            while (cursor != null && cursor.moveToNext()) {
                String phone = cursor.getString(1);
                if (StringUtils.isEmpty(phone)) {
                    continue;
                }
                // Spaces and dashes are removed and a leading +86 is dropped, so "+86
                // 138-0000-0000" becomes "13800000000" before the friend lookup.
                phone = phone.replace(" ", "").replace("-", "");
                if (phone.startsWith("+86")) {
                    phone = phone.substring(3);
                }
                ContactInfo info = new ContactInfo();
                // A contact without a display name is listed under its number.
                info.setName(StringUtils.isEmpty(cursor.getString(0)) ? phone : cursor.getString(0));
                info.setPhone(phone);
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(2));
                InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                if (photo != null) {
                    info.setBitmap(BitmapFactory.decodeStream(photo));
                    photo.close();
                }
                // An empty lookup result marks the number as not yet a friend.
                info.setContacttype(dbManager.queryIMFriendListByPhone(phone).isEmpty()
                        ? ContactInfo.CONTACTTYPE.ISNOUSER : ContactInfo.CONTACTTYPE.ISADDUSER);
                contacts.add(info);
            }
        } catch (IOException | RuntimeException e) {
            // An error stops the scan, but the contacts read so far are still sent.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The handler gets a message even when the list is empty.
        Message msg = handler.obtainMessage();
        msg.obj = contacts;
        handler.sendMessage(msg);
    }

    /**
     * The current time in milliseconds, used as a unique file name.
     */
    public static String getPictureName() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // group is the whole part of log base 1024 of size, capped at TB: 1536 gives group 1 and
        // "1.5 KB", and 1023 gives "1,023 B".
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * The file path behind a file:// or MediaStore content:// Uri; null when there is none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // A provider without a DATA column gives index -1 and so a null path.
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                path = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Other schemes, such as http, give null.
        return path;
    }

    /**
     * The text through UTF-8 and back: the same string, so the key typed and the key used match.
     */
    public static String getUtf8String(String text) {
        try {
            // null text throws NullPointerException.
            return new String(text.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String toUtf8(String text) {
        return getUtf8String(text);
    }

    /**
     * view may be null: then the activity's focused view is used.
     */
    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view is looked up only when the context is an Activity; otherwise a null
        // view means nothing is hidden.
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showInputMethod(Handler handler, final Context context, int delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // toggleSoftInput switches state, so if the keyboard is already showing when
                    // this runs, it is hidden instead.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        }, delayMillis);
    }

    public static boolean isAllNumber(String text) {
        // The whole string must be digits 0 to 9; "" gives false.
        return text != null && text.matches("\\d+");
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNO(String phone) {
        // matches needs the whole string: "13800000000" passes, while "12800000000" and
        // "+8613800000000" fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Milliseconds as mm:ss.
     */
    public static String long2String(long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped into hours: 3723000 ms gives "62:03".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void onSinglePicker(Activity activity, String title, List<String> items,
                                             OnItemPickListener<String> listener) {
        SinglePicker<String> picker = new SinglePicker<>(activity, items);
        picker.setTitleText(title);
        // The picker opens on the first item.
        picker.setSelectedIndex(0);
        picker.setOnItemPickListener(listener);
        picker.show();
    }

    /**
     * The same list picker, for the burn-after-reading times.
     */
    public static void onSinglePickerMi(Activity activity, String title, List<String> items,
                                               OnItemPickListener<String> listener) {
        // Behaves exactly like onSinglePicker.
        onSinglePicker(activity, title, items, listener);
    }

    public static void onYearMonthDayPicker(Activity activity, DatePicker.OnYearMonthDayPickListener listener) {
        DatePicker picker = new DatePicker(activity);
        picker.setOnDatePickListener(listener);
        // Uses the picker's own default mode and date range.
        picker.show();
    }

    /**
     * Dims (alpha < 1) or restores (1) the activity's window behind a popup.
     */
    public static void setBackgroundAlpha(float alpha, Activity activity) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Dims the whole window; it stays dim until this is called again with 1.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Shows the message in a popup with one button; a toast when there is no activity to show it on.
     */
    public static void showPopuWindow(String message, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            // The application context can show a toast even when the activity is gone or
            // finishing.
            Toast.makeText(BaseApplication.app, message, Toast.LENGTH_LONG).show();
            return;
        }
        final DialogPopupWindow popup = new DialogPopupWindow(LayoutInflater.from(activity).inflate(R.layout.dialog_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, activity, activity);
        popup.setText(message).setPositiveBtn(activity.getString(R.string.str_certain), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        final View root = activity.getWindow().getDecorView();
        // Showing waits for the decor view's message queue and checks isFinishing again there,
        // since the activity may finish in between.
        root.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    popup.show(root);
                }
            }
        });
    }
}
