/*
 * Lets the user mark parts of a text with braces and replaces each marked part with its encoded
 * form, then shows the result or saves it as a file. On every edit, the text watcher runs match(),
 * which swaps each {...} part for EncodeUtil.runEncode output and keeps the rest, storing the
 * result in encodeBack. The password comes back from CodePopupWindow through setResult; the popup
 * is shown 200 ms after the first onStart that follows init. The encrypt button hands encodeBack
 * to CodeTask, whose onPostExecute signals fileHandler, which then opens EncodeResultActivity with
 * the saved file path. The text button passes encodeBack to that screen directly.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for its own buttons and as the CodeCallback that receives the
 * password from the popup.
 */
public class TextCodeNewActivity extends BaseActivity implements View.OnClickListener, CodePopupWindow.CodeCallback {

    private EditText editText;
    private View rootView;
    private Handler handler;
    /**
     * True only from init until the first onStart or onPause, so the password popup is scheduled
     * once per created view and not on every return to the screen.
     */
    private boolean isCreated;
    /**
     * Read by setResult: while false, a password that arrives for encoding is installed as the
     * EncodeUtil key at once.
     */
    private boolean isFileEncode;
    private static final String TAG = "TextCodeNewActivity";
    private LoadingDialog dialog = null;
    /**
     * Task selectors passed to CodeTask.execute; doInBackground returns the same value so
     * onPostExecute can branch on it, or -1 for any other value.
     */
    private static final int TYPE_ENCODE = 0;
    private static final int TYPE_CHANGE_FILE = 1;
    /**
     * Latest match() output for the whole editor text, recomputed on every change; the two encrypt
     * buttons read this, not the raw text.
     */
    private String encodeBack;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.text_code_top));
    }

    private CodePopupWindow codePopupWindow;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup viewGroup) {
        // Pan mode shifts the window to keep the focused field visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
        // Inflating with a non-null parent attaches the layout and returns the parent itself, so
        // rootView is viewGroup and later lookups search inside it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_text_code_new,viewGroup);
        init();
        return rootView;
    }

    /**
     * 初始化
     */
    private void init(){
        // Arms the one-time password popup that onStart schedules.
        isCreated = true;
        editText = (EditText) rootView.findViewById(R.id.edittext);
        rootView.findViewById(R.id.clear).setOnClickListener(this);
        rootView.findViewById(R.id.encrypt_btn).setOnClickListener(this);
        rootView.findViewById(R.id.encrypt_text_btn).setOnClickListener(this);
        rootView.findViewById(R.id.encode_start).setOnClickListener(this);
        rootView.findViewById(R.id.encode_end).setOnClickListener(this);
        // Binds to the looper of the thread running init; used only for the delayed popup in
        // onStart.
        handler = new Handler();
        codePopupWindow = new CodePopupWindow(LayoutInflater.from(TextCodeNewActivity.this).
                inflate(R.layout.float_window,null),-1, -1,true,TextCodeNewActivity.this,TextCodeNewActivity.this,TextCodeNewActivity.this);

        // Shown by the encrypt button and dismissed either by fileHandler or by CodeTask on
        // failure; touches outside cannot close it.
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在加密文件...");
        dialog.setCanceledOnTouchOutside(false);
        initEditTextListener();
    }

    private void initEditTextListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged  length=" + s.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged  length=" + s.length());
                String sss =  s.toString();
                // Each keystroke re-runs match() over the full text with the current password, so
                // encodeBack never lags behind the editor.
                encodeBack = match(sss);
                Log.d(TAG,"encodeBack length ="+encodeBack.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged  length=" + s.length());
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG,"onEditorAction  "+actionId);
                switch (actionId){
                    // GO on the keyboard opens the popup with the current text when it is
                    // non-empty; returning false lets the default editor action still run.
                    case EditorInfo.IME_ACTION_GO :
                        String s = editText.getText().toString();
                        if(StringUtils.isEmpty(s)){
                            Toast.makeText(TextCodeNewActivity.this,"加解密内容不能为空",Toast.LENGTH_SHORT).show();
                        }else{
                            codePopupWindow.show(rootView,s,true);
                        }
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Set by setResult; match() and CodeTask install it as the EncodeUtil key before encoding. It
     * stays empty until the popup returns a password.
     */
    private String password = "";


    /**
     * Matches '{', then one or more characters other than '{', '}' and '$', then '}'; group 1 is
     * the inner text. Empty braces never match, and in "{a{b}" only "{b}" matches, leaving "{a" as
     * plain text.
     */
    public static final String MATCHER_STR = "\\{([^\\{$\\}]+)\\}";


    /**
     * Rebuilds source with each matched pair, braces included, replaced by runEncode of its inner
     * text, and copies the text between pairs unchanged. For "ab{cd}ef{gh}": the first match
     * starts at 2 with lastEnd 0, so "ab" and E(cd) are appended and lastEnd becomes 6; the second
     * starts at 8, so "ef" and E(gh) follow; lastEnd 12 equals the length, so no tail is added.
     * With no match, source itself is returned.
     */
    public String match(String source) {
        // The password key is installed only for this loop and replaced again before returning.
        EncodeUtil.setPrivateKey(Utils.getUtf8String(password));
        String dCode ;
        int lastEnd = 0;
        StringBuffer code = new StringBuffer();
        Pattern p = Pattern.compile(MATCHER_STR);
        Matcher m = p.matcher(source);
        boolean isFind = false;
        while (m.find()) {
            if(!isFind){
                isFind = true;
            }
            int start = m.start();
            int end = m.end();
            Log.d(TAG,"start ="+start);
            Log.d(TAG,"end ="+end);
            Log.d(TAG,"content length ="+m.group(1).length());
            // Only a first match can start at 0, so there is no leading text to copy.
            if (start == 0) {
                Log.d(TAG,"start == 0");
                String encode = EncodeUtil.runEncode(m.group(1));
                Log.d(TAG,"encode ="+encode);
                code.append(encode);
            } else if (start > 0 && lastEnd == 0) {
                Log.d(TAG,"start > 0 && lastEnd == 0");
                dCode = source.substring(0, start);
                Log.d(TAG,"dCode ="+dCode);
                code.append(dCode);
                String encode = EncodeUtil.runEncode(m.group(1));
                Log.d(TAG,"encode ="+encode);
                code.append(encode);
            }else if(start > 0 && lastEnd > 0){
                Log.d(TAG,"start > 0 && lastEnd > 0");
                // Adjacent pairs such as "{a}{b}" leave no gap, so nothing is copied between them.
                if(start != lastEnd){
                    dCode = source.substring(lastEnd,start);
                    Log.d(TAG,"dCode ="+dCode);
                    code.append(dCode);
                }
                String encode = EncodeUtil.runEncode(m.group(1));
                Log.d(TAG,"encode ="+encode);
                code.append(encode);
            }
            // Remembers where this match ended so the next one knows which plain text lies
            // between.
            lastEnd = end;
        }
        // Appends whatever follows the last match; when nothing matched, the buffer is discarded
        // and source is returned.
        if(isFind){
            if(lastEnd == source.length()){
                Log.d(TAG,"has not the last decode");
            }else{
                Log.d(TAG,"has the last decode");
                dCode = source.substring(lastEnd,source.length());
                Log.d(TAG,"dCode ="+dCode);
                code.append(dCode);
            }
        }
        EncodeUtil.setPrivateKey(Utils.getUtf8String(""));
        return isFind ? code.toString():source;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart() isCreated="+isCreated);
        if(isCreated){
            // The delay lets the activity finish showing before the popup is anchored to rootView;
            // the skip button is hidden so a password must be given.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codePopupWindow.show(rootView,"pwd",true);
                    codePopupWindow.setSkipbtnVisible(View.GONE);
                }
            },200);
            isCreated = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing it here as well means no later onStart schedules the popup again.
        isCreated = false;
    }

    private String encodeFilePath;

    @Override
    public void onClick(View v) {
        // -1 when the editor has no cursor; used only by the two brace buttons.
        int start = editText.getSelectionStart();
        Log.d(TAG,"start ="+start);
        switch (v.getId()){
            case R.id.clear:
                editText.setText("");
                break;
            case R.id.encrypt_btn :
                Log.d(TAG,"encrypt_btn  ");
                if(StringUtils.isEmpty(encodeBack)){
                    Toast.makeText(TextCodeNewActivity.this,"加解密内容不能为空",Toast.LENGTH_SHORT).show();
                    return ;
                }
                // Only text EncodeUtil recognises as encoded is saved; the write runs in CodeTask
                // off the main thread while the loading dialog covers the screen.
                if(EncodeUtil.isEncodeStr(encodeBack)){
                    ChatActivity.endotype = HomeFragment.ENDOTYPE.TEXT;
                    dialog.show();
                    new CodeTask().execute(TYPE_CHANGE_FILE);
                    Log.d(TAG,"execute  ");
                }else{
                    // Braces present but no recognised encoding gives the empty-content message;
                    // no braces at all gives the missing start or end marker message.
                    if(encodeBack.contains("{") && encodeBack.contains("}")){
                        Toast.makeText(TextCodeNewActivity.this,"加解密内容不能为空",Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(TextCodeNewActivity.this,"没有检测到加密启始或加密结束标志",Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.encrypt_text_btn :
                if(StringUtils.isEmpty(encodeBack)){
                    Toast.makeText(TextCodeNewActivity.this,"加解密内容不能为空",Toast.LENGTH_SHORT).show();
                    return ;
                }
                if(EncodeUtil.isEncodeStr(encodeBack)){
                    ChatActivity.endotype = HomeFragment.ENDOTYPE.TEXT;
                    Bundle bundle = new Bundle();
                    // Sends the text itself under the "path" key with type 0, whereas fileHandler
                    // sends a real file path with type 1.
                    Intent intent = new Intent(TextCodeNewActivity.this,EncodeResultActivity.class);
                    bundle.putString("path",encodeBack);
                    bundle.putInt("type",0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    if(encodeBack.contains("{") && encodeBack.contains("}")){
                        Toast.makeText(TextCodeNewActivity.this,"加解密内容不能为空",Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(TextCodeNewActivity.this,"没有检测到加密启始或加密结束标志",Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.encode_start:
                // No cursor or a cursor at the end appends the brace; otherwise it is inserted at
                // the cursor. Either way the text change re-runs match().
                if (start < 0 || start >= editText.length()){
                    editText.append("{");
                }else{
                    editText.getEditableText().insert(editText.getSelectionStart(),"{");
                }
                break;
            case R.id.encode_end :
                if (start < 0 || start >= editText.length()){
                    editText.append("}");
                }else{
                    editText.getEditableText().insert(editText.getSelectionStart(),"}");
                }
                break;
        }
    }

    /**
     * 设置加解密密码
     * @param resultStr : 解密的内容
     * @param isEncode ： 是否是加解密
     * @param passWord ： 密码
     * @param isSign ： 是否签名
     */
    @Override
    public void setResult(String resultStr, boolean isEncode, String passWord, boolean isSign) {
        Log.d(TAG,"setResult");
        password = passWord;
        if(isEncode){
            Log.d(TAG,"isEncode");
            if(isFileEncode){
                Log.d(TAG,"isFileEncode");
            }else{
                Log.d(TAG,"! isFileEncode");
                // Installs the key right away so the next match() and any direct EncodeUtil call
                // use the new password.
                EncodeUtil.setPrivateKey(Utils.getUtf8String(password));
            }
        }
    }

    /**
     * Built during field initialisation, so it binds to the looper of the thread constructing the
     * activity; messages come from CodeTask.onPostExecute. Codes other than FINISH_WRITE_END and
     * FINISH_DECODE, such as IS_IOEXCEPTION, reach only the log line.
     */
    private Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "fileHandler handleMessage");
            if (msg.what == HomeFragment.FINISH_WRITE_END) {
                Log.d(TAG, "fileHandler FINISH_WRITE_END ");
                Log.d(TAG, "henchengFilePath = " + EncryptionUtil.henchengFilePath);
                Toast.makeText(TextCodeNewActivity.this,"文件加密成功",Toast.LENGTH_SHORT).show();
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Bundle bundle = new Bundle();
                Intent intent = new Intent(TextCodeNewActivity.this,EncodeResultActivity.class);
                // henchengFilePath was set by doInBackground just before this message was sent.
                bundle.putString("path",EncryptionUtil.henchengFilePath);
                bundle.putInt("type",1);
                intent.putExtras(bundle);
                startActivity(intent);
            }else if(msg.what == HomeFragment.FINISH_DECODE){
                Log.d(TAG, "fileHandler FINISH_DECODE ");
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // Reopens the popup with the password held in FileRunable and the false flag,
                // unlike the startup and GO-key calls that pass true.
                codePopupWindow.setPassWord(FileRunable.passWord);
                codePopupWindow.show(rootView,"%你%好%我%是%一%个%伪%装%图%片",false);
            }
        }
    };

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter only after
     * the former has returned.
     */
    boolean isEncodeSuccess;

    /**
     * Runs one file write per execute call, chosen by the Integer selector, and reports back
     * through onPostExecute on the main thread.
     */
    public class CodeTask extends AsyncTask<Integer,Integer,Integer>{

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG,"CodeTask doInBackground :  "+integers[0]);
            int type = integers[0] ;
            switch (type){
                case TYPE_ENCODE :
                    Log.d(TAG," ---TYPE_ENCODE----  ");
                    // Uses password as is rather than through Utils.getUtf8String as match() does,
                    // and needs encodeFilePath set; the output name is the encoded file extension
                    // plus ".me" under pathDcim.
                    EncodeUtil.setPrivateKey(password);
                    EncryptionUtil.henchengFilePath = FileRunable.pathDcim
                            + EncodeUtil.runEncode(Utils.getExtensionName(encodeFilePath)) + ".me";
                    Log.d(TAG,"password set");
                    isEncodeSuccess = EncodeUtil.run_encode_file(encodeFilePath,
                            EncryptionUtil.henchengFilePath, 0);
                    break;
                case TYPE_CHANGE_FILE:
                    Log.d(TAG," ---TYPE_CHANGE_FILE----  ");
                    EncodeUtil.setPrivateKey(password);
                    // The name comes from encoding "text" with the current key, so the saved file
                    // name depends on the password.
                    EncryptionUtil.henchengFilePath = FileRunable.pathDcim
                            + EncodeUtil.runEncode("text") + ".me";
                    File file = new File(EncryptionUtil.henchengFilePath);
                    // Reset before the try so any exception leaves the failure result in place.
                    isEncodeSuccess = false;
                    try {
                        if (!file.exists()){
                            file.createNewFile();
                        }
                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            // getBytes() with no argument uses the platform default charset.
                            byte[] text = encodeBack.getBytes();
                            outputStream.write(text);
                        }
                        isEncodeSuccess = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    type = -1;
                    break;
            }
            // Returns the selector unchanged, or -1 for an unknown value, which matches no case in
            // onPostExecute.
            return type;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d(TAG,"CodeTask onPostExecute :  "+integer);
            switch (integer){
                case TYPE_ENCODE :
                    Log.d(TAG," ---TYPE_ENCODE----  ");
                    Log.d(TAG,"isEncodeSuccess ="+isEncodeSuccess);
                    if (isEncodeSuccess){
                        fileHandler.sendEmptyMessage(HomeFragment.FINISH_WRITE_END);
                    }else{
                        fileHandler.sendEmptyMessage(HomeFragment.IS_IOEXCEPTION);
                    }
                    // After a file encode the key is replaced with an empty one, unlike the
                    // text-file branch below.
                    EncodeUtil.setPrivateKey("");
                    break;
                case TYPE_CHANGE_FILE:
                    Log.d(TAG," ---TYPE_CHANGE_FILE----  ");
                    if (isEncodeSuccess){
                        fileHandler.sendEmptyMessage(HomeFragment.FINISH_WRITE_END);
                    }else{
                        // On failure no handler message is sent, so the dialog must be dismissed
                        // here.
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Toast.makeText(TextCodeNewActivity.this,"文件加密失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
