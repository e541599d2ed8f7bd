/*
 * Records a voice clip while the user holds the microphone icon, lets them play it back, and
 * encrypts it into a new file. A touch listener starts an MP3Recorder on press. The recorder
 * reports progress to timeHandler. On release, the listener either deletes the file or enables the
 * play and encrypt buttons, depending on where the finger ended. Encrypt passes the recording path
 * to EncryptionUtil.toEncodeFile. When setResult is called back with isEncode true, CodeTask
 * encrypts off the main thread and posts the outcome to fileHandler, which opens
 * EncodeResultActivity or reports failure. The fields encodeFilePath, password and isEncodeSuccess
 * carry state between these steps.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.PopupWindowFactory;
import cn.renrevik.easyencryption.utils.EncryptionUtil;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.MediaManager;
import cn.renrevik.easyencryption.utils.Utils;

import com.czt.mp3recorder.MP3Recorder;
import com.example.cmaketest.EncodeUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.IOException;

public class VoiceCodeActivity extends BaseActivity implements View.OnClickListener, CodePopupWindow.CodeCallback {

    private static final String TAG = "VoiceCodeActivity";

    private View rootView;
    private CodePopupWindow codePopupWindow;
    private LoadingDialog dialog;
    private TextView play_record, encode_record;
    /**
     * True while MediaManager is playing the recording, so the play button acts as a toggle
     * between playing and pausing.
     */
    private boolean isPlaying;
    /**
     * The current recording, or null when the recorder could not be created; the release branch
     * enables the buttons only when this is non-null.
     */
    private File file;
    private MP3Recorder mRecorder;
    /**
     * Written by CodeTask.doInBackground on the worker thread and read afterwards in onPostExecute
     * on the main thread.
     */
    boolean isEncodeSuccess;
    /**
     * Path of the latest recording, used as the source for both playback and encryption. It is
     * replaced at every press, even when that recording is later cancelled.
     */
    public String encodeFilePath;
    /**
     * Set in setResult before CodeTask starts, because the task reads this field as the key.
     */
    String password;
    /**
     * Used both as the CodeTask parameter and as the mode argument to toEncodeFile.
     */
    private static final int TYPE_ENCODE = 0;
    /**
     * Set to VOICE when encrypting and read by fileHandler to pick the result type sent to
     * EncodeResultActivity.
     */
    public HomeFragment.ENDOTYPE endotype;


    private PopupWindowFactory mVoicePop;
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mPopVoiceText;
    private TextView mTextViewTime;
    static final String EXTENSION = ".mp3";

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.voice_code));
    }

    /**
     * rootView must be assigned before init and initVoice run, since both look up their views
     * through it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup container) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_voice_code, container);
        init();
        initVoice();
        return rootView;
    }


    /**
     * Appends the first 15 characters of Time.toString() to the user id; these are the date and
     * the time to the second, with no separators apart from a T. Two recordings by the same user
     * in the same second therefore get the same name.
     */
    private String getVoiceFileName(String uid) {
        Time now = new Time();
        now.setToNow();
        return uid + now.toString().substring(0, 15) + EXTENSION;
    }

    /**
     * The loading dialog ignores outside touches, so it stays up until fileHandler dismisses it.
     */
    private void init() {
        play_record = rootView.findViewById(R.id.play_record);
        play_record.setOnClickListener(this);
        encode_record = rootView.findViewById(R.id.encode_record);
        encode_record.setOnClickListener(this);
        rootView.findViewById(R.id.voice_layout).setOnClickListener(this);
        codePopupWindow = new CodePopupWindow(LayoutInflater.from(this).inflate(R.layout.float_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                this, this, this);
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在加密文件...");
        dialog.setCanceledOnTouchOutside(false);

    }


    /**
     * The popup's own icon and time view show feedback, while the touch listener is attached to
     * the icon in the main layout. mTextViewTime also comes from the main layout, so elapsed time
     * appears in both places.
     */
    private void initVoice() {
        View view = View.inflate(this, R.layout.layout_microphone, null);
        mVoicePop = new PopupWindowFactory(this, view);
        mImageView = (ImageView) view.findViewById(R.id.iv_recording_icon);
        mTextView = (TextView) view.findViewById(R.id.tv_recording_time);
        mPopVoiceText = (TextView) view.findViewById(R.id.tv_recording_text);
        mTextViewTime = rootView.findViewById(R.id.tv_recording_time);
        rootView.findViewById(R.id.iv_recording_icon).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                // Coordinates are relative to the touched icon, which is what wantToCancle
                // compares against.
                int m_lastMotionX = (int) event.getX();
                int m_lastMotionY = (int) event.getY();
                switch (action) {
                    // Both buttons are disabled during recording so neither can act on a file that
                    // is still being written. Tag "1" means keep the recording and tag "2" means
                    // discard it.
                    case MotionEvent.ACTION_DOWN: {
                        play_record.setEnabled(false);
                        encode_record.setEnabled(false);
                        mTextView.setText(Utils.long2String(0));
                        mTextViewTime.setText(Utils.long2String(0));
                        mImageView.getDrawable().setLevel(0);
                        Log.d(TAG, "ACTION_DOWN");
                        mVoicePop.showAtLocation(v, Gravity.CENTER, 0, 0);

                        mPopVoiceText.setText("手指上滑，取消发送");
                        mPopVoiceText.setTag("1"); //设置tag


                        try {
                            // The file name is built from the signed-in chat user id and saved
                            // under the library's voice directory.
                            String voiceFileName = getVoiceFileName(EMClient.getInstance().getCurrentUser());
                            String voiceFilePath = PathUtil.getInstance().getVoicePath() + "/" + voiceFileName;

                            file = new File(voiceFilePath);
                            encodeFilePath = file.getPath();
                            mRecorder = new MP3Recorder(file,timeHandler);
                            mRecorder.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // With file null, release stops without enabling the buttons.
                            file = null;
                        }
                        break;
                    }
                    // The tag is rewritten on every move, so only the finger's last position
                    // decides whether the recording is kept.
                    case MotionEvent.ACTION_MOVE: {


                        Log.d(TAG, "ACTION_MOVE  --->" + wantToCancle(m_lastMotionX, m_lastMotionY));

                        if (wantToCancle(m_lastMotionX, m_lastMotionY)) {


                            mPopVoiceText.setText("松开手指，取消发送");
                            mPopVoiceText.setTag("2");  //设置tag

                        } else {

                            mPopVoiceText.setText("手指上滑，取消发送");
                            mPopVoiceText.setTag("1");  //设置tag。
                        }
                        break;

                    }
                    case MotionEvent.ACTION_UP: {
                        Log.d(TAG, "ACTION_UP");
                        mVoicePop.dismiss();
                        // Cancel path: the recorder is stopped before the file is deleted, and the
                        // buttons stay disabled.
                        if (mPopVoiceText.getTag().equals("2")) {
                            mRecorder.stop();
                            if (file != null && file.exists()) {
                                file.delete();

                            }
                            mTextViewTime.setText(Utils.long2String(0));
                            mTextView.setText(Utils.long2String(0));
                            mImageView.getDrawable().setLevel(0);
                        } else {

                            mRecorder.stop();
                            if (file != null) {
                                play_record.setEnabled(true);
                                encode_record.setEnabled(true);
                            }

                        }
                        break;
                    }
                }

                // Returning false lets the icon's own touch handling still run after this
                // listener.
                return false;
            }
        });
    }


    /**
     * The finger counts as leaving if it goes past either side of the icon, or more than 50 pixels
     * above or below it. For a 200 by 100 icon, x = -5 cancels. y = -40 keeps, y = -60 cancels, y
     * = 149 keeps and y = 151 cancels.
     */
    private boolean wantToCancle(int x, int y) {

        if (x < 0

                || x > rootView.findViewById(R.id.iv_recording_icon).getWidth()) {

            return true;

        }

        //超过按钮的高度

        if (y < -50 || y > rootView.findViewById(R.id.iv_recording_icon).getHeight() + 50) {

            return true;

        }

        return false;

    }


    /**
     * Play pauses rather than stops. The completion listener resets the label and flag when the
     * clip ends by itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_record:
                if (isPlaying) {
                    MediaManager.pause();
                    isPlaying = false;
                    play_record.setText("播         放");
                } else {
                    isPlaying = true;
                    play_record.setText("停         止");
                    MediaManager.playSound(encodeFilePath, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            isPlaying = false;
                            play_record.setText("播         放");
                            Log.d(TAG, "onCompletion");
                        }
                    });
                }
                break;
            case R.id.encode_record:
                // The type is also stored in ChatActivity's static endotype, so that screen sees
                // the same value.
                endotype = HomeFragment.ENDOTYPE.VOICE;
                ChatActivity.endotype = endotype;
                // Any playback is paused first so the button label and flag match the player
                // before encryption begins.
                if (isPlaying) {
                    MediaManager.pause();
                    isPlaying = false;
                    play_record.setText("播         放");
                }
                // fileHandler is passed along, so any messages posted by toEncodeFile arrive in
                // the same handler as CodeTask's results.
                EncryptionUtil.toEncodeFile(this, rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, TYPE_ENCODE, false);
                break;
        }
    }

    /**
     * Only the encode case is acted on; text and isSign are not used here.
     */
    @Override
    public void setResult(String text, boolean isEncode, String password, boolean isSign) {
        Log.d(TAG, "setResult");
        this.password = password;
        if (isEncode) {
            dialog.show();
            new CodeTask().execute(TYPE_ENCODE);
        }
    }

    /**
     * doInBackground runs on a worker thread and returns the type it handled, so onPostExecute on
     * the main thread can branch on it. -1 matches no case and does nothing.
     */
    public class CodeTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Integer type = params[0];
            Log.d(TAG, "CodeTask doInBackground :  " + type);

            switch (type) {
                case TYPE_ENCODE: // 加密文件
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    EncodeUtil.setPrivateKey(password);
                    // The output name comes from EncodeUtil.runEncode applied to the source file's
                    // extension, with ".me" added, under FileRunable.pathDcim. It is stored in the
                    // static henchengFilePath so fileHandler can read it.
                    EncryptionUtil.henchengFilePath = FileRunable.pathDcim + EncodeUtil.runEncode(Utils.getExtensionName(encodeFilePath)) + ".me";
                    isEncodeSuccess = EncodeUtil.run_encode_file(encodeFilePath, EncryptionUtil.henchengFilePath, 0);
                    return TYPE_ENCODE;

            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.d(TAG, "CodeTask onPostExecute :  " + result);

            switch (result) {
                case TYPE_ENCODE: {
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    Log.d(TAG, "isEncodeSuccess =" + isEncodeSuccess);
                    if (isEncodeSuccess) {
                        // The result is posted to fileHandler rather than handled here, so success
                        // and failure share the handler's UI code.
                        fileHandler.sendEmptyMessage(HomeFragment.FINISH_WRITE_END);
                    } else {
                        fileHandler.sendEmptyMessage(HomeFragment.IS_IOEXCEPTION);
                    }
                    // The key is cleared after every run, whether or not encryption succeeded.
                    EncodeUtil.setPrivateKey("");
                    break;
                }


            }
        }
    }


    /**
     * Created on the thread that builds the activity. It handles four message codes: write
     * finished, I/O failure, and the two popup cases.
     */
    private Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "fileHandler handleMessage");
            if (msg.what == HomeFragment.FINISH_WRITE_END) {
                Log.d(TAG, "fileHandler FINISH_WRITE_END ");
                Log.d(TAG, "henchengFilePath = " + EncryptionUtil.henchengFilePath);
                Toast.makeText(VoiceCodeActivity.this, "文件加密成功", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Bundle bundle = new Bundle();
                Intent intent = new Intent(VoiceCodeActivity.this, EncodeResultActivity.class);
                bundle.putString("path", EncryptionUtil.henchengFilePath);
                // TEXT maps to type 0 and every file-based source to type 1. From this screen
                // endotype is VOICE, so the type is 1.
                switch (endotype) {
                    case TEXT:
                        bundle.putInt("type", 0);// 文本
                        break;
                    case CARMERA:
                    case PHOTO:
                    case VIDEO:
                    case FILE:
                    case VOICE:
                        bundle.putInt("type", 1);// 文件
                        break;

                }
                intent.putExtras(bundle);

                startActivity(intent);
                // After a successful encryption the buttons are disabled and counters reset, so a
                // new recording is needed before acting again.
                play_record.setEnabled(false);
                encode_record.setEnabled(false);
                mTextView.setText(Utils.long2String(0));
                mTextViewTime.setText(Utils.long2String(0));
                mImageView.getDrawable().setLevel(0);
            } else if (msg.what == HomeFragment.IS_IOEXCEPTION) {
                Log.d(TAG, "fileHandler IS_IOEXCEPTION ");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(VoiceCodeActivity.this, "文件加密失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == HomeFragment.IS_ENCODE_IMAGE) {
                Log.d(TAG, "fileHandler IS_ENCODE_IMAGE ");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Shows the code popup in encode mode with a fixed placeholder string.
                codePopupWindow.show(rootView, "%你%好%我%是%一%个%伪%装%图%片", true);
            } else if (msg.what == HomeFragment.FINISH_DECODE) {
                Log.d(TAG, "fileHandler FINISH_DECODE ");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The popup gets the password stored by FileRunable. Text results show the decoded
                // text; other kinds show the placeholder and hide the skip button.
                codePopupWindow.setPassWord(FileRunable.passWord);
                if (FileRunable.endotype == HomeFragment.ENDOTYPE.TEXT) {
                    codePopupWindow.show(rootView, FileRunable.enCodeBack, false);
                } else {
                    codePopupWindow.show(rootView, "%你%好%我%是%一%个%伪%装%图%片", false);
                    codePopupWindow.setSkipbtnVisible(View.GONE);
                }
            }
        }
    };

    /**
     * Receives progress from MP3Recorder: msg.obj is a Long shown through Utils.long2String, and
     * msg.what is scaled by 1500 into the icon's drawable level. Drawable levels are defined from
     * 0 to 10000, so a what of 6 gives 9000.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "timeHandler handleMessage");
            mTextViewTime.setText(Utils.long2String((Long) msg.obj));
            mTextView.setText(Utils.long2String((Long) msg.obj));
            mImageView.getDrawable().setLevel(msg.what * 1500);
        }
    };
}
