/*
 * Lets the user capture or pick a photo, video or file and encrypts it, opens the voice and text
 * screens, and decrypts a file with a password entered in the code popup. onClick starts a camera,
 * picker or permission request; onActivityResult turns the result into a file path in the static
 * encodeFilePath and hands it to EncryptionUtil.toEncodeFile together with fileHandler, the popup
 * and the loading dialog. The popup calls back setResult with the password and an encode or decode
 * flag, and setResult either answers from the database record or runs CodeTask in the background.
 * CodeTask's onPostExecute posts a result code to fileHandler, which dismisses the dialog and
 * opens the matching result screen or shows an error. State is shared through static fields here
 * and in EncryptionUtil (henchengFilePath, decodePath, deCodeBack, endotype). EncodeUtil's private
 * key is set before each native encode or decode call, and is reset to an empty string once a
 * result is judged.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.bean.TimeInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.activity.ChatActivity;
import cn.renrevik.easyencryption.ui.activity.DecodeResultActivity;
import cn.renrevik.easyencryption.ui.activity.EncodeResultActivity;
import cn.renrevik.easyencryption.ui.activity.ModifyLocalFileNameActivity;
import cn.renrevik.easyencryption.ui.activity.TextCodeNewActivity;
import cn.renrevik.easyencryption.ui.activity.VoiceCodeActivity;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.ContentUriUtil;
import cn.renrevik.easyencryption.utils.EncryptionUtil;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;

import com.example.cmaketest.EncodeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseCodeFragment extends BaseFragment implements CodePopupWindow.CodeCallback, View.OnClickListener {

    private static final String TAG = "BaseCodeFragment";
    /**
     * Built in onCreate with this fragment as its CodeCallback, so the password the user enters
     * comes back through setResult.
     */
    private CodePopupWindow codePopupWindow;
    /**
     * Anchor view for every popup shown here, and also passed to EncryptionUtil.toEncodeFile.
     */
    public View rootView;
    //图片存储路径
    private String path = Environment.getExternalStorageDirectory()
            + File.separator + Environment.DIRECTORY_DCIM + File.separator;


    /**
     * Static, so it is shared by every instance. onActivityResult sets it for encoding, and
     * setResult, CodeTask and the decode result bundle read it as the file to process.
     */
    public static String encodeFilePath;
    /**
     * These codes are compared against msg.what in fileHandler's if/else chain, so each must keep
     * a distinct value.
     */
    public static int FINISH_WRITE_HEAD = 0;
    public static int FINISH_WRITE_END = 1;
    public static int IS_ENCODE_IMAGE = 2;
    public static int FINISH_DECODE = 3;
    public static int IS_IOEXCEPTION = 4;
    public static int IS_ERROR_PASSWORD = 5;    //解密密码错误
    public static int IS_OVER_TIME_ENCODE_FILE = 6;    //旧版本加密过的文件，已经不能解密


    /**
     * The endotype fields in this class are typed with HomeFragment.ENDOTYPE, not with this enum.
     */
    public enum ENDOTYPE {
        TEXT, VOICE, PHOTO, CARMERA, VIDEO, FILE
    }

    /**
     * The kind of the file just picked for encoding, mirrored into ChatActivity.endotype. When
     * encoding ends, fileHandler turns TEXT into bundle type 0 and every other kind into 1.
     */
    public HomeFragment.ENDOTYPE endotype;
    /**
     * Stored by setResult and read later by CodeTask on the background thread and by the decode
     * result bundle.
     */
    private String password;
    /**
     * The original extension recovered by decrypting the encoded file's extension. It picks the
     * media kind and becomes the extension of the decrypted output file.
     */
    private String lastName;
    /**
     * One dialog serves both encoding and decoding; its text is switched before each show.
     */
    private LoadingDialog dialog = null;
    /**
     * Passed to CodeTask.execute; doInBackground returns the same value so that onPostExecute can
     * branch on it.
     */
    private static final int TYPE_ENCODE = 0;
    private static final int TYPE_DECODE = 1;
    private static final int TYPE_READ_TXT = 2;
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute on the main thread.
     */
    private boolean isEncodeSuccess; //加密是成功
    /**
     * Permission request codes 100, 200 and 300 that onRequestPermissionsResult switches on. They
     * are separate from the activity request codes used with startActivityForResult.
     */
    private static int REQUEST_VOICE = 100;
    private static int REQUEST_CARMER = 200;
    private static int REQUEST_VIDEO = 300;
    /**
     * Set true only by the local_file_save button and reset on every click and after each
     * successful encode. It sends the encoded result to ModifyLocalFileNameActivity instead of
     * EncodeResultActivity.
     */
    private boolean isLocalFileEncode;
    /**
     * Output Uri given to the camera by takePhoto. It is saved in the instance state so that a
     * recreated fragment can still find the photo.
     */
    private Uri photoUri;
    /**
     * Output Uri given to the video recorder by takeVideo; it stays null when createMediaFile
     * throws.
     */
    private Uri fileUri;
    /**
     * File path recorded by createMediaFile; the video result branch encodes this path instead of
     * the Uri's path.
     */
    private String videoPath;
    private TimeInfo timeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo Uri so the camera result branch can fall back to it after the
        // fragment was recreated while the camera app was in front.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // Full-screen, focusable popup built from the float_window layout.
        codePopupWindow = new CodePopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.float_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                getActivity(), getActivity(), this);
        // Created once here and reused; touching outside the dialog does not cancel it, so it
        // stays up until fileHandler dismisses it.
        dialog = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在加密文件...");
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult  resultCode=" + resultCode);
        Log.d(TAG, "onActivityResult  requestCode=" + requestCode);
        // Cancelled or failed results are ignored, so nothing is encoded.
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "requestCode==RESULT_OK  ");
            // Request codes match the startActivityForResult calls: 100 takePhoto, 300 pick photo,
            // 600 takeVideo, 700 both file-pick buttons.
            switch (requestCode) {
                // A Uri in the returned Intent wins; otherwise the Uri that takePhoto stored is
                // used.
                case 100://相机拍摄的
                    Uri takePhotoUri = null;
                    if (data != null) {
                        if (data.getData() != null) {
                            takePhotoUri = data.getData();
                        }
                    }
                    if (takePhotoUri == null && photoUri != null) {
                        takePhotoUri = photoUri;
                    }
                    // With neither Uri there is no file, so the branch ends without encoding.
                    if (takePhotoUri == null) {
                        break;
                    }
                    Log.d(TAG, "  takePhotoUri = " + takePhotoUri);
                    Log.d(TAG, "   path = " + takePhotoUri.getPath());
                    endotype = HomeFragment.ENDOTYPE.PHOTO;
                    // The path choice below compares references. Only when the fallback photoUri
                    // object itself was taken is the file rebuilt as the DCIM path plus the Uri's
                    // last segment; any Uri returned in the Intent, even an equal one, uses its
                    // own getPath().
                    ChatActivity.endotype = endotype;
                    // on API 24+ the capture Uri is a content Uri: take the file it was made for
                    encodeFilePath = takePhotoUri == photoUri ? path + photoUri.getLastPathSegment() : takePhotoUri.getPath();
                    //开始加密
                    EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0, false);
                    break;

                // A gallery pick is resolved to a file path by Utils.getRealFilePath; an empty
                // result means the file is not encrypted and a toast is shown instead.
                case 300://选择的图片

                    Uri selectedImage = data.getData();
                    Log.d(TAG, "  selectedImage = " + selectedImage);
                    Log.d(TAG, "   path = " + selectedImage.getPath());
                    String realPhotoPath = Utils.getRealFilePath(getActivity(), selectedImage);
                    Log.d(TAG, "realPhotoPath = " + realPhotoPath);
                    if (!StringUtils.isEmpty(realPhotoPath)) {
                        endotype = HomeFragment.ENDOTYPE.PHOTO;
                        ChatActivity.endotype = endotype;
                        encodeFilePath = realPhotoPath;
                        //开始加密
                        EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0, false);
                    } else {
                        Toast.makeText(getActivity(), "此文件不能加密", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Two resolvers are tried in order, Utils.getRealFilePath and then
                // ContentUriUtil.getPath; only if both give an empty path does the user get the
                // toast.
                case 700://选择的文件
                    Uri uriFile = data.getData();
                    Log.d(TAG, "  uriFile = " + uriFile);
                    Log.d(TAG, "  path = " + uriFile.getPath());
                    String realFilePath = Utils.getRealFilePath(getActivity(), uriFile);
                    Log.d(TAG, "getRealFilePath realFilePath = " + realFilePath);
                    if (!StringUtils.isEmpty(realFilePath)) {
                        endotype = HomeFragment.ENDOTYPE.FILE;
                        ChatActivity.endotype = endotype;
                        encodeFilePath = realFilePath;
                        //开始加密
                        EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0, false);
                    } else {
                        realFilePath = ContentUriUtil.getPath(getActivity(), uriFile);
                        Log.d(TAG, "ContentUriUtil realFilePath = " + realFilePath);
                        if (!StringUtils.isEmpty(realFilePath)) {
                            endotype = HomeFragment.ENDOTYPE.FILE;
                            ChatActivity.endotype = endotype;
                            encodeFilePath = realFilePath;
                            //开始加密
                            EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0, false);
                        } else {
                            Toast.makeText(getActivity(), "此文件不能加密", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 600://视频拍摄
                    // Same rule for video: with EXTRA_OUTPUT many recorders return a null Intent,
                    // so the file made in takeVideo is used. If its URI is null, nothing is encoded.
                    if (null == data) {
                        Log.d(TAG, "data==null");
                        if (fileUri != null) {
                            //返回为空则提取设置的文件路径单独处理
                            Log.d(TAG, "  fileUri = " + fileUri);
                            Log.d(TAG, "  path = " + fileUri.getPath());
                            endotype = HomeFragment.ENDOTYPE.VIDEO;
                            ChatActivity.endotype = endotype;
                            encodeFilePath = videoPath;
                            //开始加密
                            EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0, false);
                        }
                    } else {
                        // A returned Uri equal to the one from takeVideo maps back to the path
                        // createMediaFile recorded. Here equals() compares values, unlike the
                        // reference check in the photo branch.
                        Uri uriVideo = data.getData();
                        Log.d(TAG, " uriVideo = " + uriVideo);
                        Log.d(TAG, "  path = " + uriVideo.getPath());
                        endotype = HomeFragment.ENDOTYPE.VIDEO;
                        ChatActivity.endotype = endotype;
                        encodeFilePath = uriVideo.equals(fileUri) ? videoPath : uriVideo.getPath();
                        //开始加密
                        EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0, false);
                    }
                    break;
            }
        }
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * fragment. It receives codes from EncryptionUtil.toEncodeFile, from setResult and from
     * CodeTask, and every branch first dismisses the loading dialog if it is showing.
     */
    private Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "fileHandler handleMessage");
            // Encoding finished: the result screen gets the encrypted file path that CodeTask or
            // EncryptionUtil stored in henchengFilePath.
            if (msg.what == FINISH_WRITE_END) {
                Log.d(TAG, "fileHandler FINISH_WRITE_END ");
                Log.d(TAG, "henchengFilePath = " + EncryptionUtil.henchengFilePath);
                Toast.makeText(getActivity(), "文件加密成功", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Bundle bundle = new Bundle();
                Intent intent;
                // Local file saves go to the rename screen; all other encodes go to the encode
                // result screen.
                if (isLocalFileEncode) {
                    intent = new Intent(getActivity(), ModifyLocalFileNameActivity.class);
                } else {
                    intent = new Intent(getActivity(), EncodeResultActivity.class);
                }
                bundle.putString("path", EncryptionUtil.henchengFilePath);
                switch (endotype) {
                    case TEXT:
                        bundle.putInt("type", 0);
                        break;
                    case CARMERA:
                    case PHOTO:
                    case VIDEO:
                    case FILE:
                    case VOICE:
                        bundle.putInt("type", 1);
                        break;
                }
                intent.putExtras(bundle);
                startActivity(intent);
                // Cleared so that a later encode started some other way does not open the rename
                // screen.
                isLocalFileEncode = false;
            } else if (msg.what == IS_ENCODE_IMAGE) {
                Log.d(TAG, "fileHandler IS_ENCODE_IMAGE ");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                codePopupWindow.show(rootView, "%你%好%我%是%一%个%伪%装%图%片", true);

            } else if (msg.what == FINISH_DECODE) {
                Log.d(TAG, "fileHandler FINISH_DECODE ");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                codePopupWindow.success();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getActivity(), DecodeResultActivity.class);
                bundle.putString("decodePath", EncryptionUtil.decodePath);
                bundle.putString("passWord", password);
                bundle.putString("encodePath", encodeFilePath);
                bundle.putString("decodeText", EncryptionUtil.deCodeBack);
                switch (EncryptionUtil.endotype) {
                    case TEXT:
                        bundle.putString("text", EncryptionUtil.deCodeBack);
                        bundle.putInt("type", 0);
                        break;
                    case CARMERA:
                        bundle.putInt("type", 1);
                        break;
                    case PHOTO:
                        bundle.putInt("type", 2);
                        break;
                    case VIDEO:
                        bundle.putInt("type", 3);
                        break;
                    case FILE:
                        bundle.putInt("type", 4);
                        break;
                    case VOICE:
                        bundle.putInt("type", 5);
                        break;
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 300);
            } else if (msg.what == IS_IOEXCEPTION) {
                Log.d(TAG, "IS_IOEXCEPTION");
                if (dialog.isShowing()) {
                    Log.d(TAG, "dialog.isShowing()");
                    dialog.dismiss();
                }
                codePopupWindow.success();
                Toast.makeText(getActivity(), "获取文件失败", Toast.LENGTH_SHORT).show();

            } else if (msg.what == IS_ERROR_PASSWORD) {
                Log.d(TAG, "IS_ERROR_PASSWORD");
                if (dialog.isShowing()) {
                    Log.d(TAG, "dialog.isShowing()");
                    dialog.dismiss();
                }
                codePopupWindow.errorPassword();
                Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();

            } else if (msg.what == IS_OVER_TIME_ENCODE_FILE) {
                if (dialog.isShowing()) {
                    Log.d(TAG, "dialog.isShowing()");
                    dialog.dismiss();
                }
                codePopupWindow.success();
                Toast.makeText(getActivity(), "加解密已升级，不能解密旧版本加密过的文件！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void setResult(String text, boolean isEncode, String password, boolean isSign) {
        Log.d(TAG, "setResult");
        this.password = password;
        if (isEncode) {
            dialog.show();
            dialog.setText("正在加密文件...");
            new CodeTask().execute(TYPE_ENCODE);
        } else {
            EncodeUtil.setPrivateKey(password);
            // The encoded file's extension is itself encrypted, as CodeTask writes it, so it can
            // only be read back with the password set just above.
            lastName = EncodeUtil.runDecode(Utils.getExtensionName(encodeFilePath));
            Log.d(TAG, "lastName =" + lastName);
            // Matching is case-sensitive and uses fixed lists: "jpg" or "JPG" gives PHOTO, while
            // "Jpg" or "mov" matches nothing and falls to FILE.
            if (lastName.equals("png") || lastName.equals("jpeg") || lastName.equals("jpg")
                    || lastName.equals("PNG") || lastName.equals("JPEG") || lastName.equals("JPG")) {
                EncryptionUtil.endotype = HomeFragment.ENDOTYPE.PHOTO;
            } else if (lastName.equals("mp4") || lastName.equals("MOV") || lastName.equals("MP4")) {
                EncryptionUtil.endotype = HomeFragment.ENDOTYPE.VIDEO;
            } else if (lastName.equals("amr") || lastName.equals("mp3") || lastName.equals("wav") || lastName.equals("m4a") ||
                    lastName.equals("AMR") || lastName.equals("MP3") || lastName.equals("WAV") || lastName.equals("M4A") ||
                    lastName.equals("caf") || lastName.equals("CAF")) {
                EncryptionUtil.endotype = HomeFragment.ENDOTYPE.VOICE;
            } else if (lastName.equals("text")) {
                EncryptionUtil.endotype = HomeFragment.ENDOTYPE.TEXT;
            } else {
                EncryptionUtil.endotype = HomeFragment.ENDOTYPE.FILE;
            }
            //查询此文件是否曾经被自己解析一样，如果又对应的密码且解析的本地文件路径没有删除，则直接跳转到解析
            EncodeFileInfo encodeFileInfo = DBManager.getInstance(getActivity()).isEncodeFileDecoded(encodeFilePath);
            Log.d(TAG, "encodeFileInfo =" + encodeFileInfo);
            // A record counts only if its decoded file still exists. Stale non-text records are
            // deleted, while text records count as existing because their result is held as text.
            boolean isFileExist = false;
            if (encodeFileInfo != null) {
                if (EncryptionUtil.endotype != HomeFragment.ENDOTYPE.TEXT) {
                    isFileExist = new File(encodeFileInfo.getDecodePath()).exists();
                    if (!isFileExist) {
                        DBManager.getInstance(getActivity()).deleteEncodeFile(encodeFileInfo);
                    }
                } else {
                    isFileExist = true;
                }
            }
            Log.d(TAG, "isFileExist =" + isFileExist);
            // On a usable record the stored password decides the result, so no native decode runs:
            // a match reuses the stored decode path and text, and a mismatch reports a wrong
            // password.
            if (encodeFileInfo != null && isFileExist && !StringUtils.isEmpty(encodeFileInfo.getPassword())) {
                if (encodeFileInfo.getPassword().equals(password)) {
                    EncryptionUtil.decodePath = encodeFileInfo.getDecodePath();
                    EncryptionUtil.deCodeBack = encodeFileInfo.getDecodeText();
                    fileHandler.sendEmptyMessage(HomeFragment.FINISH_DECODE);
                } else {
                    fileHandler.sendEmptyMessage(HomeFragment.IS_ERROR_PASSWORD);
                }
            } else {
                // No usable record: show progress and decode in the background; the dialog is
                // shown only if it is not already up.
                dialog.setText("正在解析文件...");
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                new CodeTask().execute(TYPE_DECODE);
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute. It reads the native success flag left by the
     * last decode, posts the matching code, and then resets the key to an empty string.
     */
    private void judgeDecodeResult() {
        boolean isDecodeSuccess = EncodeUtil.getDecodeFlag();
        Log.d(TAG, "isDecodeSuccess =" + isDecodeSuccess);
        if (isDecodeSuccess) {
            fileHandler.sendEmptyMessage(HomeFragment.FINISH_DECODE);
        } else {
            fileHandler.sendEmptyMessage(HomeFragment.IS_ERROR_PASSWORD);
        }
        EncodeUtil.setPrivateKey("");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Codes 100, 200 and 300 are REQUEST_VOICE, REQUEST_CARMER and REQUEST_VIDEO; a
                // grant continues the action the user tapped.
                switch (requestCode) {
                    case 100:
                        Intent voiceIntent = new Intent(getActivity(), VoiceCodeActivity.class);
                        startActivity(voiceIntent);
                        break;
                    case 200:
                        takePhoto();
                        break;
                    case 300:
                        tisToTakeVideo();
                        break;
                }
            } else {
                //用户选择了禁止权限
                switch (requestCode) {
                    case 100:
                        toRequestVoiceMySelfePermisson();
                        break;
                    case 200:
                        toRequestCameraMySelfePermisson();
                        break;
                    case 300:
                        toRequestCameraMySelfePermisson();
                        break;
                }
            }
        }
    }


    /**
     * Explains why the camera is needed and offers to open this app's details page in system
     * settings.
     */
    private void toRequestCameraMySelfePermisson() {
        DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity());
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启相机权限，以正常使用拍摄功能")
                .setNegativeBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPopupWindow.dismiss();
                    }
                }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(TAG, "getPackageName(): " + getActivity().getPackageName());
                // A package Uri built from this app's package name opens its own details screen.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogPopupWindow.show(rootView);
    }

    @Override
    public void onClick(View view) {
        // Reset first, so that only the local_file_save branch below leaves it true.
        isLocalFileEncode = false;
        switch (view.getId()) {
            case R.id.take_photo:
                // Runtime permission checks apply from API 23; on earlier versions the capture
                // starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CARMER);
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        takePhoto();
                    }
                } else {
                    takePhoto();
                }
                break;
            case R.id.pick_photo:
                // The flag is set before every external capture or pick launched here.
                BaseApplication.isTakePictureOrVideo = true;
                Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent1, 300);
                break;

            case R.id.take_video:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_VIDEO);
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        tisToTakeVideo();
                    }
                } else {
                    tisToTakeVideo();
                }
                break;

            // Both file buttons open the same picker with request code 700; only isLocalFileEncode
            // tells them apart in the result.
            case R.id.pick_file_send:
                Intent intentF = new Intent(Intent.ACTION_GET_CONTENT);
                intentF.setType("*/*");
                intentF.addCategory(Intent.CATEGORY_OPENABLE);
                BaseApplication.isTakePictureOrVideo = true;
                startActivityForResult(intentF, 700);
                break;
            case R.id.local_file_save:
                isLocalFileEncode = true;
                Intent intentM = new Intent(Intent.ACTION_GET_CONTENT);
                intentM.setType("*/*");
                intentM.addCategory(Intent.CATEGORY_OPENABLE);
                BaseApplication.isTakePictureOrVideo = true;
                startActivityForResult(intentM, 700);
                break;
            case R.id.voice_layout1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_VOICE);
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        Intent voiceIntent = new Intent(getActivity(), VoiceCodeActivity.class);
                        startActivity(voiceIntent);
                    }
                } else {
                    Intent voiceIntent = new Intent(getActivity(), VoiceCodeActivity.class);
                    startActivity(voiceIntent);
                }

                break;
            case R.id.text_layout:
                Intent intentT = new Intent(getActivity(), TextCodeNewActivity.class);
                startActivity(intentT);
                break;
        }
    }

    /**
     * Same flow as the camera dialog, but for the microphone permission.
     */
    private void toRequestVoiceMySelfePermisson() {
        DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity());
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启麦克风权限，以正常使用语音功能")
                .setNegativeBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPopupWindow.dismiss();
                    }
                }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(TAG, "getPackageName(): " + getActivity().getPackageName());
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogPopupWindow.show(rootView);
    }

    /**
     * Shows a recording-length tip unless the "tis" preference is non-empty. "Don't remind" stores
     * "100" so later calls skip the tip, and both buttons continue to takeVideo.
     */
    private void tisToTakeVideo() {
        Log.d(TAG, "tisToTakeVideo ()");
        String needTis = SharedPreferenceUtil.getSahrePreference(getActivity(), "tis");
        Log.d(TAG, "needTis =" + needTis);
        if (StringUtils.isEmpty(needTis)) {
            DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_layout, null),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity());
            dialogPopupWindow.setText("提示：视频录制时间建议不要超过30秒，文件过大可能会出现压缩时间过长或失败的情况")
                    .setNegativeBtn("不再提醒", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferenceUtil.setSharedPreference(getActivity(), "tis", "100");
                            dialogPopupWindow.dismiss();
                            takeVideo();
                        }
                    }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogPopupWindow.dismiss();
                    takeVideo();
                }
            }).show(rootView);
        } else {
            takeVideo();
        }
    }

    /**
     * fileUri is cleared first so that a Uri from an earlier recording cannot be matched in the
     * result. On API 24 and up a FileProvider Uri is used, because handing a file Uri to another
     * app there throws FileUriExposedException.
     */
    private void takeVideo() {
        Intent intentV = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //针对android7.0适配
            try {
                // The authority is the package name plus ".fileprovider"; it has to match the
                // provider the app declares.
                fileUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName() + ".fileprovider", createMediaFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                fileUri = Uri.fromFile(createMediaFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If createMediaFile threw, a null output Uri is passed, and the result branch then has no
        // fileUri to fall back on.
        intentV.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // A quality value of 1 asks the recorder for high quality, 0 for low.
        intentV.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        BaseApplication.isTakePictureOrVideo = true;
        startActivityForResult(intentV, 600);
    }

    /**
     * Does nothing if external storage is not mounted. mkdir creates only the last directory of
     * path, so the parent folders must already exist.
     */
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  //提取SD卡的状态
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }

            String fileName = Utils.getPictureName() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //针对android7.0适配
                photoUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName() + ".fileprovider", new File(path + fileName));
            } else {
                photoUri = Uri.fromFile(new File(path + fileName));
            }
            Log.d(TAG, "photoPath =" + path + fileName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            BaseApplication.isTakePictureOrVideo = true;
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here and read back in onCreate under the same "photoUri" key.
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * Throws an IOException when the directory cannot be created. Names have one-second resolution,
     * so two recordings started in the same second get the same name.
     */
    private File createMediaFile() throws IOException {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES), "CameraDemo");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                throw new IOException("failed to create directory");
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "VID_" + timeStamp;
        String suffix = ".mp4";
        File mediaFile = new File(mediaStorageDir + File.separator + imageFileName + suffix);
        Log.d(TAG, "mediaFile =" + mediaFile.getPath());
        // Also records the path in videoPath, which the video result branch encodes.
        videoPath = mediaFile.getPath();
        return mediaFile;
    }

    /**
     * Native encode and decode run in doInBackground off the main thread. The returned type code
     * lets onPostExecute, on the main thread, post the outcome to fileHandler; an unknown
     * parameter returns -1 and matches no branch.
     */
    public class CodeTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Log.d(TAG, "CodeTask doInBackground :  " + params[0]);
            int type = -1;
            switch (params[0]) {
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    EncodeUtil.setPrivateKey(password);
                    // The output name is the encrypted original extension plus ".me", which is why
                    // setResult must decrypt the extension with the same password. The path is
                    // stored before encoding so that FINISH_WRITE_END can read it.
                    EncryptionUtil.henchengFilePath = FileRunable.pathDcim + EncodeUtil.runEncode(Utils.getExtensionName(encodeFilePath)) + ".me";
                    isEncodeSuccess = EncodeUtil.run_encode_file(encodeFilePath, EncryptionUtil.henchengFilePath, 0);
                    type = 0;
                    break;
                case TYPE_DECODE:
                    Log.d(TAG, " ---TYPE_DECODE----  ");
                    // For text, decodePath points at the encoded file itself, because
                    // TYPE_READ_TXT reads and decrypts it. Other kinds are decrypted into a new
                    // file in pathDcim with the recovered extension.
                    if (EncryptionUtil.endotype == HomeFragment.ENDOTYPE.TEXT) {
                        EncryptionUtil.decodePath = encodeFilePath;
                    } else {
                        EncryptionUtil.decodePath = FileRunable.pathDcim + Utils.getPictureName()
                                + "." + lastName;
                        EncodeUtil.setPrivateKey(password);
                        EncodeUtil.run_decode_file(encodeFilePath, EncryptionUtil.decodePath, 0);
                    }
                    type = 1;
                    break;
                case TYPE_READ_TXT:
                    Log.d(TAG, " --TYPE_READ_TXT----  ");
                    // Reads the whole encoded file in 2048-byte chunks into one string and
                    // decrypts it into deCodeBack. Read failures are only logged, and the task
                    // still returns 2, so judgeDecodeResult runs anyway.
                    File file = new File(EncryptionUtil.decodePath);
                    //获取输入流
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        byte[] data = new byte[2048];
                        int len = 0;
                        //创建拼接对象
                        StringBuffer stringBuffer = new StringBuffer();
                        while ((len = fileInputStream.read(data)) != -1) {
                            stringBuffer.append(new String(data, 0, len));
                            data = new byte[2048];
                        }
                        Log.d(TAG, "encodeString = " + stringBuffer.toString());
                        //解密读取的密文
                        EncodeUtil.setPrivateKey(password);
                        EncryptionUtil.deCodeBack = EncodeUtil.runDecode(stringBuffer.toString());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    type = 2;
                    break;
            }
            return type;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d(TAG, "CodeTask onPostExecute :  " + integer);
            switch (integer) {
                // Posts success or failure for the encode, then resets the key to an empty string.
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    Log.d(TAG, "isEncodeSuccess =" + isEncodeSuccess);
                    if (isEncodeSuccess) {
                        fileHandler.sendEmptyMessage(HomeFragment.FINISH_WRITE_END);
                    } else {
                        fileHandler.sendEmptyMessage(HomeFragment.IS_IOEXCEPTION);
                    }
                    EncodeUtil.setPrivateKey("");
                    break;
                case TYPE_DECODE:
                    Log.d(TAG, " ---TYPE_DECODE----  ");
                    // Text needs a second background pass to read and decrypt the file, so the
                    // result is judged only after TYPE_READ_TXT; other kinds are judged at once.
                    if (EncryptionUtil.endotype == HomeFragment.ENDOTYPE.TEXT) {
                        new CodeTask().execute(TYPE_READ_TXT);
                    } else {
                        //先判断密码是否正确
                        judgeDecodeResult();
                    }
                    break;
                // End of the text chain: success or a wrong password is judged by the same native
                // flag as for files.
                case TYPE_READ_TXT:
                    Log.d(TAG, " --TYPE_READ_TXT----  ");
                    //先判断密码是否正确
                    judgeDecodeResult();
                    break;
            }
        }
    }
}
