/*
 * Lets the user type text and encrypt or decrypt it through a CodePopupWindow, then shows the
 * outcome in a result activity. The buttons and the keyboard action store the input and record in
 * isFileEncode whether the output should become a file, and only then open the popup. The popup
 * answers through setResult with the result text, its direction and the password. Plain text
 * results go straight to EncodeResultActivity or DecodeResultActivity. File results are written by
 * CodeTask on a background thread, and fileHandler then opens EncodeResultActivity with the file
 * path, so encodeBack, password and isEncodeSuccess are shared between these steps.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.utils.EncryptionUtil;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;

import com.example.cmaketest.EncodeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextCodeActivity extends BaseActivity implements View.OnClickListener, CodePopupWindow.CodeCallback {
    private EditText editText;
    /**
     * Shown only while the cipher text is written to a file; it is dismissed by fileHandler on
     * success or by onPostExecute on failure.
     */
    private LoadingDialog dialog = null;
    private View rootView;
    private CodePopupWindow codePopupWindow;
    /**
     * Holds either the text typed for decryption or the cipher text returned by the popup;
     * CodeTask writes it to disk and fileHandler copies it into FileRunable.enCodeBack.
     */
    private String encodeBack;
    private Handler handler;
    /**
     * Key from the latest setResult call; CodeTask passes it to EncodeUtil.setPrivateKey before
     * each native call.
     */
    private String password = "";
    private static final String TAG = "TextCodeActivity";
    /**
     * Serves both as the CodeTask argument and as the "type" extra that tells the result activity
     * how to read "path".
     */
    private static final int TYPE_ENCODE = 0;
    private static final int TYPE_CHANGE_FILE = 1;
    /**
     * Must be set before the popup is shown, because setResult reads it to choose the file branch
     * and then clears it.
     */
    private boolean isFileEncode;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.text_code_nor));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected View createContentView(ViewGroup parent) {
        // Panning keeps the buttons under the edit box reachable without resizing the layout while
        // the keyboard is up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // With a non-null parent, inflate attaches the layout and returns the parent, so the later
        // findViewById calls search the parent.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_text_code, parent);
        // Runs after rootView is assigned, because init looks up every view through it.
        init();

        return rootView;
    }

    private void init() {
        editText = rootView.findViewById(R.id.edittext);
        rootView.findViewById(R.id.clear).setOnClickListener(this);
        rootView.findViewById(R.id.encrypt_btn).setOnClickListener(this);
        rootView.findViewById(R.id.encrypt_btn_file).setOnClickListener(this);
        rootView.findViewById(R.id.decrypt_btn).setOnClickListener(this);
        // The no-argument Handler binds to the looper of the thread running init;
        // Utils.showInputMethod uses it to delay reopening the keyboard.
        handler = new Handler();

        codePopupWindow = new CodePopupWindow(LayoutInflater.from(this).inflate(R.layout.float_window,
                null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true,
                this, this, this);
        // The loading text is set once here and never changed, since only the file branch shows
        // this dialog.
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在加密文件...");
        dialog.setCanceledOnTouchOutside(false);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction  " + actionId);
                // 2 is the IME "Go" action
                if (actionId == 2) {
                    String editStr = editText.getText().toString();
                    if (StringUtils.isEmpty(editStr)) {
                        Toast.makeText(TextCodeActivity.this, "加解密内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        isFileEncode = false;
                        codePopupWindow.show(rootView, editStr, true);
                    }
                }
                // Returning false lets the default handling of the editor action continue after
                // the popup opens.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.encrypt_btn:
                String editStr = editText.getText().toString();
                // An empty box only produces a toast, so the popup never opens with nothing to
                // encrypt.
                if (StringUtils.isEmpty(editStr))
                    Toast.makeText(this, "加密内容不能为空", Toast.LENGTH_SHORT).show();
                else {
                    isFileEncode = false;
                    codePopupWindow.show(rootView, editStr, true);
                    codePopupWindow.setSkipbtnVisible(View.GONE);
                }
                break;
            case R.id.decrypt_btn:
                encodeBack = editText.getText().toString();
                // The keyboard is hidden first and only reopened on the two error paths, after 500
                // ms or 1000 ms, so the toast can be read.
                Utils.hideInputMethod(this, editText);
                if (StringUtils.isEmpty(encodeBack)) {
                    Toast.makeText(this, "请输入密文", Toast.LENGTH_SHORT).show();
                    Utils.showInputMethod(handler, this, 500);
                    editText.requestFocus();
                } else if (!EncodeUtil.isEncodeStr(encodeBack)) {
                    Log.d(TAG, "encodeBack =" + encodeBack);
                    Toast.makeText(this, "该内容不是有效密文", Toast.LENGTH_SHORT).show();
                    Utils.showInputMethod(handler, this, 1000);
                    editText.requestFocus();
                } else {
                    codePopupWindow.setSkipbtnVisible(View.GONE);
                    codePopupWindow.setTopLevelText(true); // keyed text decode, as in ChatActivity
                    // Passes false where the encrypt buttons pass true, and encodeBack already
                    // holds the cipher text at this point.
                    codePopupWindow.show(rootView, encodeBack, false);
                }
                break;
            case R.id.encrypt_btn_file:
                Log.d(TAG, "encrypt_btn  ");
                if (StringUtils.isEmpty(editText.getText().toString())) {
                    Toast.makeText(this, "加密内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Setting the flag before show routes the popup's answer into the file-writing
                    // branch of setResult.
                    isFileEncode = true;
                    codePopupWindow.show(rootView, editText.getText().toString(), true);
                    codePopupWindow.setSkipbtnVisible(View.GONE);
                }
                break;
            case R.id.clear:
                editText.setText("");
                break;
        }
    }

    boolean isEncodeSuccess;

    @Override
    public void setResult(String rsult, boolean isEncode, String psw, boolean skip) {
        Log.d(TAG, "text =" + rsult);
        Log.d(TAG, "isEncode =" + isEncode);
        password = psw;
        if (isEncode) {
            if (isFileEncode) {
                encodeBack = rsult;
                // Clearing the flag makes the next result take the text path unless a file button
                // sets it again.
                isFileEncode = false;
                ChatActivity.endotype = HomeFragment.ENDOTYPE.TEXT;
                // The dialog opens before the task starts, so a fast failure in onPostExecute
                // always finds it showing.
                dialog.show();
                // This writes the encrypted text into a new file rather than running the
                // TYPE_ENCODE file encoder.
                new CodeTask().execute(TYPE_CHANGE_FILE);
                Log.d(TAG, "execute  ");
            } else {
                ChatActivity.endotype = HomeFragment.ENDOTYPE.TEXT;
                encodeBack = rsult;
                Bundle bundle = new Bundle();
                Intent intent = new Intent(TextCodeActivity.this, EncodeResultActivity.class);
                // Under TYPE_ENCODE the "path" key carries the cipher text itself, whereas
                // fileHandler puts a real file path there with TYPE_CHANGE_FILE.
                bundle.putString("path", encodeBack);
                bundle.putInt("type", TYPE_ENCODE);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } else {
            // Decrypted text goes under "text", not "path", for DecodeResultActivity.
            Bundle bundle2 = new Bundle();
            bundle2.putString("text", rsult);
            bundle2.putInt("type", TYPE_ENCODE);
            Intent intent2 = new Intent(TextCodeActivity.this, DecodeResultActivity.class);
            intent2.putExtras(bundle2);
            startActivity(intent2);
        }
    }


    private String encodeFilePath;
    private String henchengFilePath;


    /**
     * The single Integer argument picks the branch, and the returned value routes onPostExecute to
     * the matching case.
     */
    public class CodeTask extends AsyncTask<Integer, Integer, Integer> {


        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "CodeTask doInBackground :  " + integers[0]);
            switch (integers[0]) {
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    EncodeUtil.setPrivateKey(password);
                    // The output name is the native encoding of the source extension plus ".me",
                    // stored in DCIM; for example, the text branch uses pathDcim +
                    // runEncode("text") + ".me".
                    EncryptionUtil.henchengFilePath = FileRunable.pathDcim + EncodeUtil.runEncode(Utils.getExtensionName(encodeFilePath)) + ".me";
                    isEncodeSuccess = EncodeUtil.run_encode_file(encodeFilePath, EncryptionUtil.henchengFilePath, TYPE_ENCODE);
                    return TYPE_ENCODE;
                case TYPE_CHANGE_FILE:
                    Log.d(TAG, " ---TYPE_CHANGE_FILE----  ");
                    EncodeUtil.setPrivateKey(password);
                    // The path is kept in the static EncryptionUtil field because fileHandler
                    // reads it later to build the result intent.
                    EncryptionUtil.henchengFilePath = FileRunable.pathDcim + EncodeUtil.runEncode("text") + ".me";
                    File file = new File(EncryptionUtil.henchengFilePath);
                    // Starting from false means a failed write is reported even when an earlier
                    // run succeeded.
                    isEncodeSuccess = false;
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        // Try-with-resources closes the stream even when write throws, and the
                        // exception then reaches the outer catches.
                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            // getBytes uses the platform default charset, so a reader of the file
                            // must decode with the same one.
                            byte[] bytes = encodeBack.getBytes();
                            outputStream.write(bytes);
                        }
                        // Reached only when the file was created and the full byte array was
                        // written.
                        isEncodeSuccess = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Returned whether or not the write worked, because onPostExecute decides
                    // success from isEncodeSuccess.
                    return TYPE_CHANGE_FILE;
            }
            // Any other argument returns -1, which matches no case in onPostExecute, so nothing
            // follows.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d(TAG, "CodeTask onPostExecute :  " + integer);
            switch (integer) {
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    Log.d(TAG, "isEncodeSuccess =" + isEncodeSuccess);
                    if (isEncodeSuccess) {
                        // Success is reported through fileHandler so that the dialog dismissal and
                        // navigation happen in one place.
                        fileHandler.sendEmptyMessage(HomeFragment.FINISH_WRITE_END);
                    } else {
                        fileHandler.sendEmptyMessage(HomeFragment.IS_IOEXCEPTION);
                    }
                    // Resets the native key once the file has been encoded.
                    EncodeUtil.setPrivateKey("");
                    break;

                case TYPE_CHANGE_FILE:
                    Log.d(TAG, " ---TYPE_CHANGE_FILE----  ");
                    if (isEncodeSuccess) {
                        fileHandler.sendEmptyMessage(HomeFragment.FINISH_WRITE_END);
                    } else {
                        // fileHandler gets no message on this failure path, so the dialog has to
                        // be dismissed here.
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Toast.makeText(TextCodeActivity.this, "文件加密失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Built at field initialisation on the thread creating the activity, so its messages run on
     * that thread; three message codes are handled, others are ignored.
     */
    private Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "fileHandler handleMessage");
            if (msg.what == HomeFragment.FINISH_WRITE_HEAD) {
                Log.d(TAG, "fileHandler FINISH_WRITE_HEAD");
                // FileRunable reads the cipher text from this static field, so it must be set
                // before the thread starts.
                FileRunable.enCodeBack = encodeBack;
                // The runnable receives fileHandler so that it can post its own messages back to
                // this activity.
                Thread thread = new Thread(new FileRunable("text", 0, fileHandler, TextCodeActivity.this));
                thread.start();
            } else if (msg.what == HomeFragment.FINISH_WRITE_END) {
                Log.d(TAG, "fileHandler FINISH_WRITE_END ");
                Log.d(TAG, "henchengFilePath = " + EncryptionUtil.henchengFilePath);
                Toast.makeText(TextCodeActivity.this, "文件加密成功", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing())
                    dialog.dismiss();

                Bundle bundle1 = new Bundle();
                Intent intent = new Intent(TextCodeActivity.this, EncodeResultActivity.class);
                // Reads the path last stored by CodeTask, so the intent points to the file just
                // written.
                bundle1.putString("path", EncryptionUtil.henchengFilePath);
                bundle1.putInt("type", TYPE_CHANGE_FILE);
                intent.putExtras(bundle1);
                startActivity(intent);
            } else if (msg.what == HomeFragment.FINISH_DECODE) {
                Log.d(TAG, "fileHandler FINISH_DECODE ");
                if (dialog.isShowing())
                    dialog.dismiss();
                // The popup is given the password kept in FileRunable, then opened in the same
                // mode the decrypt button uses, with a fixed string as its text.
                codePopupWindow.setPassWord(FileRunable.passWord);
                codePopupWindow.show(rootView, "%你%好%我%是%一%个%伪%装%图%片", false);
            }
        }
    };
}
