/*
 * Shows a six-digit password pad as a popup and uses the entered password either to encrypt the
 * given text or to decrypt and check it, reporting each outcome through CodeCallback. A caller
 * sets the decode flags, the expected password and the button visibility first, then calls show(),
 * which clears the entry and routes to doEncode or doDecode. Each digit tap fills passwordBuffer,
 * and the sixth digit calls finishInput. That method either starts a CodeTask in the background or
 * compares the entry with passWord. CodeTask writes the shared encodeBack and deCode fields for
 * onPostExecute and finishInput to read, and onDismiss resets flags and buttons for the next
 * show().
 */
package cn.renrevik.easyencryption.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.activity.TextCodeNewActivity;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.dialog.RenameDialog;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;

import com.example.cmaketest.EncodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup registers itself in init() as the click listener for every key and as its own dismiss
 * listener, so onClick and onDismiss handle all of its user interaction.
 */
public class CodePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = "CodePopupWindow";
    /**
     * These three codes are passed to CodeTask.execute and returned from doInBackground, so
     * onPostExecute switches on the same value the task was started with.
     */
    private static final int TYPE_ENCODE = 0;
    private static final int TYPE_DECODE_FILE = 1;
    private static final int TYPE_DECODE_TEXT = 2;
    private View view,rootView;
    private TextView en_or_de, circle1, circle2, circle3, circle4, circle5, circle6;
    private RelativeLayout ps_one_one, ps_one_two, ps_one_three, ps_one_four, ps_one_five, ps_one_six, ps_one_seven, ps_one_eight, ps_one_night, ps_one_zero, ps_one_delet;
    private TextView skip_btn, sing_btn, endcode_default_btn;
    /**
     * Holds the digits typed so far, at most six. It is cleared by show(), skip, the default
     * button, errorPassword and every wrong-password path.
     */
    private StringBuffer passwordBuffer;
    /**
     * Order matters: setPsCircleStatus shows the entry at index i only when i is less than the
     * typed length, so circle1 must come first.
     */
    private List<TextView> textViewList = new ArrayList<>();
    private LoadingDialog dialog = null;
    /**
     * Set by doEncode (true) or doDecode (false) and read by onClick and finishInput to choose the
     * encrypt or decrypt path.
     */
    private boolean isEndcode;
    /**
     * isTopLevelText and isNewDecode are set by callers before show() and cleared in onDismiss, so
     * each one lasts for a single showing.
     */
    private boolean isTopLevelText;
    private boolean isNewDecode;
    private Activity activity;
    private String text;
    /**
     * The expected password from setPassWord. It is the key for the file decode task and the value
     * that finishInput compares typed entries against.
     */
    private String passWord;
    /**
     * encodeBack and deCode are written in doInBackground and read later on the UI thread by
     * onPostExecute or finishInput.
     */
    private String encodeBack;
    private String deCode;
    private String inputPsw;
    private Context context;
    /**
     * Created on the thread that builds the popup. The toast and entry-reset runnables are posted
     * here so they run after the current click or result handling.
     */
    private Handler handler = new Handler();
    private CodeCallback codeCallback;
    RenameDialog renameDialog;

    /**
     * The fields are assigned before init() because init builds the LoadingDialog from activity
     * and looks up views in contentView.
     */
    public CodePopupWindow(View contentView, int width, int height, boolean focusable,
                           Context context, Activity activity, CodeCallback callback) {
        super(contentView, width, height, focusable);
        this.view = contentView;
        this.context = context;
        this.activity = activity;
        this.codeCallback = callback;
        init();
    }

    /**
     * The circles and buffer are cleared before showing so that digits from an earlier showing
     * never carry over. Encoding always shows the pad at once, while decoding lets doDecode decide
     * whether to show it now or after a background decode.
     */
    public void show(View rootView, String text, boolean isEndcode) {
        Log.d(TAG, "show  isEndcode =" + isEndcode);
        Log.d(TAG, "show  text =" + text);
        setPsCircleStatus(0);
        passwordBuffer.delete(0, passwordBuffer.toString().length());
        Utils.hideInputMethod(context, null);
        // rootView is kept because doDecode and CodeTask.onPostExecute may show the popup later,
        // anchored to this same view.
        this.rootView=rootView;
        this.text = text;
        if (isEndcode) {
            showAtLocation(rootView, Gravity.TOP, 0, 0);
            // 设置背景颜色变暗
            Utils.setBackgroundAlpha(0.3f, activity);
            doEncode();
        } else {
            doDecode();
        }
    }

    /**
     * Binds the title, the six circles, the eleven keypad cells and the three action buttons, then
     * sets the popup's window behavior and builds the single loading dialog reused by every task.
     */
    private void init() {
        Log.d(TAG, " init()");
        en_or_de = (TextView) view.findViewById(R.id.ps_title);
        circle1 = (TextView) view.findViewById(R.id.circle1);
        circle2 = (TextView) view.findViewById(R.id.circle2);
        circle3 = (TextView) view.findViewById(R.id.circle3);
        circle4 = (TextView) view.findViewById(R.id.circle4);
        circle5 = (TextView) view.findViewById(R.id.circle5);
        circle6 = (TextView) view.findViewById(R.id.circle6);
        textViewList.add(circle1);
        textViewList.add(circle2);
        textViewList.add(circle3);
        textViewList.add(circle4);
        textViewList.add(circle5);
        textViewList.add(circle6);

        ps_one_one = (RelativeLayout) view.findViewById(R.id.ps_one_one);
        ps_one_two = (RelativeLayout) view.findViewById(R.id.ps_one_two);
        ps_one_three = (RelativeLayout) view.findViewById(R.id.ps_one_three);
        ps_one_four = (RelativeLayout) view.findViewById(R.id.ps_one_four);
        ps_one_five = (RelativeLayout) view.findViewById(R.id.ps_one_five);
        ps_one_six = (RelativeLayout) view.findViewById(R.id.ps_one_six);
        ps_one_seven = (RelativeLayout) view.findViewById(R.id.ps_one_seven);
        ps_one_eight = (RelativeLayout) view.findViewById(R.id.ps_one_eight);
        ps_one_night = (RelativeLayout) view.findViewById(R.id.ps_one_night);
        ps_one_zero = (RelativeLayout) view.findViewById(R.id.ps_one_zero);
        ps_one_delet = (RelativeLayout) view.findViewById(R.id.ps_one_delet);
        sing_btn = (TextView) view.findViewById(R.id.sing_btn);
        skip_btn = (TextView) view.findViewById(R.id.skip_btn_new);
        endcode_default_btn = (TextView) view.findViewById(R.id.endcode_default_btn);
        skip_btn.setOnClickListener(this);
        sing_btn.setOnClickListener(this);
        endcode_default_btn.setOnClickListener(this);
        ps_one_one.setOnClickListener(this);
        ps_one_two.setOnClickListener(this);
        ps_one_three.setOnClickListener(this);
        ps_one_four.setOnClickListener(this);
        ps_one_five.setOnClickListener(this);
        ps_one_six.setOnClickListener(this);
        ps_one_seven.setOnClickListener(this);
        ps_one_eight.setOnClickListener(this);
        ps_one_night.setOnClickListener(this);
        ps_one_zero.setOnClickListener(this);
        ps_one_delet.setOnClickListener(this);

        passwordBuffer = new StringBuffer();

        setOnDismissListener(this);
        setOutsideTouchable(false);
        setFocusable(true);// 使其聚集
        setBackgroundDrawable(new BitmapDrawable());// 设置背景

        // 设置动画
        this.setAnimationStyle(R.style.popwin_anim_pw_style);

        // Built once here and reused. Each caller sets its text just before showing it.
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在加密文件...");
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only switches the title and mode. The popup is already on screen because show() displays it
     * before calling this method.
     */
    private void doEncode() {
        Log.d(TAG, "doEncode ");
        isEndcode = true;
        en_or_de.setText("设置解密口令");
        skip_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses how the decode pad appears. With isNewDecode or isTopLevelText it shows at once.
     * Otherwise, if passWord is empty or the file-runner type is TEXT, it first runs the file
     * decode task and the pad appears only in onPostExecute. In any other case it shows at once.
     */
    private void doDecode() {
        Log.d(TAG, "doDecode  isTopLevelText =" + isTopLevelText);
        Log.d(TAG, "doDecode  isNewDecode =" + isNewDecode);
        en_or_de.setText("输入解密口令");
        skip_btn.setVisibility(View.GONE);
        isEndcode = false;
        if (isNewDecode) {
            showAtLocation(rootView, Gravity.TOP, 0, 0);
            // 设置背景颜色变暗
            Utils.setBackgroundAlpha(0.3f, activity);
        }
        else if (isTopLevelText) {
            showAtLocation(rootView, Gravity.TOP, 0, 0);
            Utils.setBackgroundAlpha(0.3f, activity);
        } else {
            // Example: isNewDecode false, isTopLevelText false, passWord null, so the loading
            // dialog appears, TYPE_DECODE_FILE runs with passWord as the key, and deCode is ready
            // before the user can type.
            if (StringUtils.isEmpty(passWord) || FileRunable.endotype == HomeFragment.ENDOTYPE.TEXT) {
                dialog.setText("正在解密文件...");
                dialog.show();
                new CodeTask().execute(TYPE_DECODE_FILE);
            } else {
                showAtLocation(rootView, Gravity.TOP, 0, 0);
                Utils.setBackgroundAlpha(0.3f, activity);
            }
        }

    }


    /**
     * Uses a stored default only if it has exactly six characters. Otherwise it opens a dialog to
     * enter one. Example: a stored "12345" has length 5, so the dialog is shown instead of
     * encrypting.
     */
    private void toShowDefaltDialog() {
        String defaultP = SharedPreferenceUtil.getSahrePreference(activity, "defaultP");
        Log.d(TAG, "defaultP set =" + !StringUtils.isEmpty(defaultP));
        if (StringUtils.isEmpty(defaultP) || defaultP.length() != 6) {
            renameDialog = new RenameDialog(activity);
            renameDialog.getEdt().setInputType(InputType.TYPE_CLASS_PHONE);
            renameDialog.setTitle("设置本次会话默认加密口令（注：设置后点击默认加密按钮就可以直接发送加密信息！）").setPositiveBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "renameDialog.getName() length =" + renameDialog.getName().length());
                    // Only the length is checked. A wrong length shows a toast and leaves the
                    // dialog open for another try.
                    if (renameDialog.getName().length() != 6) {
                        Toast.makeText(activity, "请输入六位数字的口令！ ", Toast.LENGTH_SHORT).show();
                    } else {
                        // Saved before finishInput so that the next press of the default button
                        // finds a six-character value and skips the dialog.
                        SharedPreferenceUtil.setSharedPreference(activity, "defaultP", renameDialog.getName());
                        finishInput(renameDialog.getName());
                        Log.d(TAG, "renameDialog.getName() length =" + renameDialog.getName().length());
                        renameDialog.dismiss();
                    }

                }
            }).setCancelBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameDialog.dismiss();
                }
            }).show();
        } else {
            finishInput(defaultP);
        }
    }

    /**
     * The ten digit cases share one pattern. A digit is appended only while fewer than six are
     * held, the circles are redrawn, and finishInput runs once, at exactly six. Example: with
     * "12345" held, tapping 7 gives "123457" and finishes, and further taps are ignored until the
     * buffer is cleared.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, " onClick()");
        switch (v.getId()) {
            case R.id.ps_one_one:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("1");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }
                break;
            case R.id.ps_one_two:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("2");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }

                break;
            case R.id.ps_one_three:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("3");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }

                break;
            case R.id.ps_one_four:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("4");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }
                break;
            case R.id.ps_one_five:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("5");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }
                break;
            case R.id.ps_one_six:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("6");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }
                break;
            case R.id.ps_one_seven:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("7");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }
                break;
            case R.id.ps_one_eight:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("8");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }
                break;
            case R.id.ps_one_night:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("9");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }
                break;
            case R.id.ps_one_zero:
                if (passwordBuffer.toString().length() < 6) {
                    passwordBuffer.append("0");
                    setPsCircleStatus(passwordBuffer.toString().length());
                    if (passwordBuffer.toString().length() == 6) {
                        finishInput(passwordBuffer.toString());
                    }
                }
                break;
            // Removes the last digit. With an empty buffer it does nothing.
            case R.id.ps_one_delet:
                if (passwordBuffer.toString().length() > 0) {
                    passwordBuffer.deleteCharAt(passwordBuffer.length() - 1);
                    setPsCircleStatus(passwordBuffer.toString().length());
                }
                break;
            case R.id.skip_btn_new:
                Log.d(TAG, "onClick() skip_btn  isEndcode = " + isEndcode);
                // Skip has an effect only while encoding. It returns the current text with an empty
                // password, then clears the entry whatever the mode.
                if (isEndcode) {
                    codeCallback.setResult(text, true, "", false);
                    dismiss();
                }
                passwordBuffer.delete(0, passwordBuffer.toString().length());
                setPsCircleStatus(0);
                break;
            // The buffer is cleared after the dialog opens or after finishInput has already used
            // the stored default.
            case R.id.endcode_default_btn:
                toShowDefaltDialog();
                passwordBuffer.delete(0, passwordBuffer.toString().length());
                setPsCircleStatus(0);
                break;
            // Reports an empty text and an empty password with the last flag set to true, then
            // closes the pad without any encryption or decryption.
            case R.id.sing_btn:
                codeCallback.setResult("", true, "", true);
                dismiss();
                break;
        }
        Log.d(TAG, "passwordBuffer length=" + passwordBuffer.toString().length());
    }

    /**
     * Shows the first lenght circles and hides the rest. Example: 2 makes indexes 0 and 1 visible
     * and 2 to 5 gone. Values of 0 or less hide all six, and values of 6 or more show all six.
     */
    private void setPsCircleStatus(int lenght) {
        for (int i = 0; i < 6; i++) {
            if (i <= lenght - 1) {
                textViewList.get(i).setVisibility(View.VISIBLE);
            } else {
                textViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Routes a finished six-digit entry, checking in this order: encode mode, isNewDecode,
     * isTopLevelText, the fixed marker text, then the general compare. Encode and top-level text
     * finish later in CodeTask. The other paths report whatever deCode holds at that moment.
     */
    private void finishInput(final String psw) {
        Log.d(TAG, "onInputFinish");
        inputPsw = psw;

        if (isEndcode) {
            Log.d(TAG, "text = " + text);
            dialog.setText("正在加密文本...");
            dialog.show();
            new CodeTask().execute(TYPE_ENCODE);
        }
        else if(isNewDecode)
        {
            Log.d(TAG, "isNewDecode" );
            // Reports deCode with the typed password without comparing it to passWord and without
            // dismissing the popup.
            codeCallback.setResult(deCode, false, psw, false);
        }
        else if (isTopLevelText) {
            Log.d(TAG, "isTopLevelText" );
            dialog.setText("正在解密文本...");
            dialog.show();
            new CodeTask().execute(TYPE_DECODE_TEXT);

        } else if (text.equals("%你%好%我%是%一%个%伪%装%图%片")) {
            Log.d(TAG, "%你%好%我%是%一%个%伪%装%图%片");
            if (psw.equals(passWord)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "解密成功", Toast.LENGTH_SHORT).show();
                    }
                });
                codeCallback.setResult(deCode, false, psw, false);

                dismiss();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "口令错误", Toast.LENGTH_SHORT).show();
                        passwordBuffer.delete(0, passwordBuffer.toString().length());
                        setPsCircleStatus(0);
                    }
                });
            }
        } else {
            // On a match, the deCode prepared by the file decode task is reported and the pad
            // closes. On a mismatch the pad stays open, and the toast text depends on whether
            // deCode equals one fixed decoder message. Both mismatch branches clear the entry.
            if (psw.equals(passWord)) {
                Log.d(TAG, "解密文件，文本");
                codeCallback.setResult(deCode, false, psw, false);
                dismiss();
            } else {
                if(deCode.equals("系统被攻击，已关闭服务！"))
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "系统被攻击，已关闭服务!", Toast.LENGTH_LONG).show();
                            passwordBuffer.delete(0, passwordBuffer.toString().length());
                            setPsCircleStatus(0);
                        }
                    });
                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "口令错误", Toast.LENGTH_SHORT).show();
                            passwordBuffer.delete(0, passwordBuffer.toString().length());
                            setPsCircleStatus(0);
                        }
                    });
                }

            }
            Log.d(TAG, "deCode =" + deCode);

        }
    }

    /**
     * Restores the background alpha, clears both decode flags and resets the buttons so that each
     * show() starts from defaults. When the pad closes with no digits held and the host is a
     * TextCodeNewActivity, that activity is finished too.
     */
    @Override
    public void onDismiss() {
        Log.d(TAG, "onDismiss");
        Utils.setBackgroundAlpha(1f, activity);
        isTopLevelText = false;
        Log.d(TAG, "passwordBuffer size" + passwordBuffer.toString().length());
        if (StringUtils.isEmpty(passwordBuffer.toString()) && (activity instanceof TextCodeNewActivity)) {
            Log.d(TAG, " activity.finish()");
            activity.finish();

        }
        isNewDecode=false;
        // Defaults after every dismissal: skip visible, sign and default hidden. Callers must call
        // the visibility setters again before the next show() if they need other values.
        skip_btn.setVisibility(View.VISIBLE);
        sing_btn.setVisibility(View.GONE);
        endcode_default_btn.setVisibility(View.GONE);
    }


    /**
     * Passes an empty string to EncodeUtil.setPrivateKey before closing, so the key set for the
     * last operation does not remain.
     */
    public void success() {
        EncodeUtil.setPrivateKey(Utils.toUtf8(""));
        this.dismiss();
    }

    /**
     * Lets a caller reject an entry checked elsewhere. It clears the digits and circles and leaves
     * the pad on screen for another try.
     */
    public void errorPassword() {
        passwordBuffer.delete(0, passwordBuffer.toString().length());
        setPsCircleStatus(0);
    }

    /**
     * Must be set before show(), because doDecode and finishInput read it, and onDismiss resets it
     * to false.
     */
    public void setTopLevelText(boolean topLevelText) {
        isTopLevelText = topLevelText;
    }
    /**
     * Like setTopLevelText, it is read by doDecode and finishInput and is cleared in onDismiss.
     */
    public void setNewDecode(boolean newDecode) {
        isNewDecode = newDecode;
    }


    /**
     * doInBackground does the EncodeUtil work off the UI thread and stores its output in the
     * popup's fields. onPostExecute runs on the UI thread and updates dialogs and the callback.
     * Encode and file decode set the key and reset it within the background call, while text
     * decode leaves the key set until onPostExecute.
     */
    public class CodeTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Log.d(TAG, "CodeTask doInBackground :  " + params[0]);
            switch (params[0]) {
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    // Encoding uses the typed inputPsw. File decode uses the preset passWord,
                    // because it runs before any digit is typed.
                    EncodeUtil.setPrivateKey(Utils.toUtf8(inputPsw));
                    encodeBack = EncodeUtil.runEncode(text);
                    EncodeUtil.setPrivateKey(Utils.toUtf8(""));
                    return TYPE_ENCODE;
                case TYPE_DECODE_FILE:
                    Log.d(TAG, " ---TYPE_DECODE_FILE----  ");
                    EncodeUtil.setPrivateKey(Utils.toUtf8(passWord));
                    String deCodeString = EncodeUtil.runDecode(text);
                    Log.d(TAG, "deCodeString =" + deCodeString);
                    EncodeUtil.setPrivateKey(Utils.toUtf8(""));
                    deCode = deCodeString;
                    return TYPE_DECODE_FILE;
                case TYPE_DECODE_TEXT:
                    Log.d(TAG, " ---TYPE_DECODE_TEXT----  ");
                    // Text decode converts both the key and the text with getUtf8String rather
                    // than toUtf8 and leaves the key in place so that onPostExecute can read the
                    // decode flag first.
                    EncodeUtil.setPrivateKey(Utils.getUtf8String(inputPsw));
                    deCode = EncodeUtil.runDecode(Utils.getUtf8String(text));
                    Log.d(TAG, "deCode =" + deCode);
                    return TYPE_DECODE_TEXT;
            }
            // Reached only for a code outside the three constants. onPostExecute has no case for
            // -1, so nothing happens.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d(TAG, "CodeTask onPostExecute :  " + integer);
            // Each case hides the loading dialog first if it is still showing.
            switch (integer) {
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The pad is dismissed before the callback receives the ciphertext and the
                    // password used. At that point the buffer still holds six digits, so onDismiss
                    // does not finish the activity.
                    dismiss();
                    codeCallback.setResult(encodeBack, true, inputPsw, false);
                    break;
                case TYPE_DECODE_FILE:
                    Log.d(TAG, " ---TYPE_DECODE_FILE----  ");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.d(TAG, "deCode =" + deCode);
                    // The pad appears only now, so any entry typed against it is compared in
                    // finishInput with a deCode that is already filled in.
                    showAtLocation(rootView, Gravity.TOP, 0, 0);
                    Utils.setBackgroundAlpha(0.3f, activity);
                    break;
                case TYPE_DECODE_TEXT:
                    Log.d(TAG, " ---TYPE_DECODE_TEXT----  ");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Success here is decided by EncodeUtil's decode flag, not by comparing
                    // against passWord. Both branches reset the key, and a failure keeps the pad
                    // open with a cleared entry.
                    if (EncodeUtil.getDecodeFlag()) {
                        EncodeUtil.setPrivateKey(Utils.getUtf8String(""));
                        codeCallback.setResult(deCode, false, inputPsw, false);
                        dismiss();
                    } else {
                        EncodeUtil.setPrivateKey(Utils.getUtf8String(""));
                        if(deCode.equals("系统被攻击，已关闭服务！"))
                        {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "系统被攻击，已关闭服务!", Toast.LENGTH_LONG).show();
                                    passwordBuffer.delete(0, passwordBuffer.toString().length());
                                    setPsCircleStatus(0);
                                }
                            });
                        }else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "口令错误", Toast.LENGTH_SHORT).show();
                                    passwordBuffer.delete(0, passwordBuffer.toString().length());
                                    setPsCircleStatus(0);
                                }
                            });
                        }
                    }
                    break;
            }

        }
    }

    /**
     * isEncryption is true for encrypt, skip and sign results. password is empty for skip and
     * sign, and isCriclefinish is true only from the sign button.
     */
    public interface CodeCallback {
        void setResult(String text, boolean isEncryption, String password, boolean isCriclefinish);
    }

    /**
     * Takes a View visibility constant. onDismiss restores the skip button to VISIBLE.
     */
    public void setSkipbtnVisible(int visible) {
        Log.d(TAG,"setSkipbtnVisible -->"+visible);
        skip_btn.setVisibility(visible);
    }
    /**
     * onDismiss sets this button back to GONE after each showing.
     */
    public void setSignbtnVisible(int visible) {
        Log.d(TAG,"setSkipbtnVisible -->"+visible);
        sing_btn.setVisibility(visible);
    }
    /**
     * This button opens the stored-default flow. onDismiss hides it again after each showing.
     */
    public void setdefaultbtnVisible(int visible)
    {
        Log.d(TAG,"setdefaultbtnVisible -->"+visible);
        endcode_default_btn.setVisibility(visible);
    }

    public String getPassWord() {
        return passWord;
    }

    /**
     * Must be set before show() in the plain decode route, because doDecode checks whether it is
     * empty and CodeTask uses it as the file decode key.
     */
    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }


}
