/*
 * Records an MP3 while the microphone icon is held down, lets the user play the recording back,
 * and encrypts it with a password into a separate output file. The touch listener starts an
 * MP3Recorder that reports elapsed time to timeHandler, and sliding the finger away before release
 * discards the file. Pressing encode hands the recording path, fileHandler, codePopupWindow and
 * the loading dialog to EncryptionUtil.toEncodeFile. The popup calls back into setResult with the
 * password, which starts CodeTask on a background thread. The task posts its outcome to
 * fileHandler, which opens EncodeResultActivity or reports failure; encodeFilePath, password and
 * isEncodeSuccess are shared across these steps.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.activity.ChatActivity;
import cn.renrevik.easyencryption.ui.activity.EncodeResultActivity;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.PopupWindowFactory;
import cn.renrevik.easyencryption.utils.EncryptionUtil;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.MediaManager;
import cn.renrevik.easyencryption.utils.Utils;

import com.baidu.mobstat.StatService;
import com.czt.mp3recorder.MP3Recorder;
import com.example.cmaketest.EncodeUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.IOException;

public class VoiceFragment extends BaseFragment implements View.OnClickListener,CodePopupWindow.CodeCallback {
    private View rootView;
    private MP3Recorder mRecorder;
    private TextView mPopVoiceText;
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mTextViewTime;
    private PopupWindowFactory mVoicePop;
    private TextView  play_record;
    private TextView  encode_record;
    private CodePopupWindow codePopupWindow;
    private File file;
    private  boolean  isRecoding;//是否正在录音
    /**
     * Set to VOICE on each encode click and read by fileHandler to choose the result type passed
     * to EncodeResultActivity.
     */
    public HomeFragment.ENDOTYPE endotype ;
    /**
     * Path of the latest recording, set on every ACTION_DOWN; playback and encryption both read
     * it.
     */
    public  String  encodeFilePath;
    private boolean isPlaying;
    private static final String TAG = "VoiceFragment";
    /**
     * Written by CodeTask on its background thread and read back in onPostExecute on the UI
     * thread.
     */
    boolean   isEncodeSuccess;
    private  LoadingDialog dialog=null;
    /**
     * Password received through setResult and used as the private key by CodeTask.
     */
    String    password;
    /**
     * Task type passed to CodeTask and echoed back as its result, so onPostExecute knows which
     * branch ran.
     */
    private  static  final int  TYPE_ENCODE=0;
    final static String EXTENSION = ".mp3";

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied from the
        // container.
        rootView = inflater.inflate(R.layout.fragment_layout_voice, null);
        init();
        initVoice();
        // Paired with onPageEnd in onDestroyView so StatService sees one page visit per view
        // lifetime.
        StatService.onPageStart(getActivity(), "VoiceFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatService.onPageEnd(getActivity(), "VoiceFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Time.toString() begins with a 15-character stamp of the form yyyyMMddTHHmmss, so the name is
     * the chat user id, that stamp and ".mp3"; two recordings started within the same second get
     * the same name.
     */
    private String getVoiceFileName(String uid) {
        Time now = new Time();
        now.setToNow();
        return uid + now.toString().substring(0, 15) + EXTENSION;
    }
    private void init() {
        play_record=((TextView)rootView.findViewById(R.id.play_record));
        play_record .setOnClickListener(this);
        encode_record=((TextView)rootView.findViewById(R.id.encode_record));
        encode_record .setOnClickListener(this);
        // Passing this as the callback is what routes the password back into setResult.
        codePopupWindow =new CodePopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.float_window, null), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT,
                true,getActivity(),getActivity(),this);
        dialog=new LoadingDialog(getActivity(),R.style.loadingdialogstyle,R.layout .dialog_loading);
        dialog.setText("正在加密文件...");
        // The dialog stays up until fileHandler dismisses it when an outcome arrives.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * mImageView and mTextView come from the microphone layout held by mVoicePop, while the touch
     * target, hint text and time label come from the fragment's own layout; timeHandler updates
     * both time labels.
     */
    private void initVoice() {
        View view = View.inflate(getActivity(), R.layout.layout_microphone, null);
        mVoicePop = new PopupWindowFactory(getActivity(), view);
        // 动画资源文件,用于录制语音时
        mImageView = (ImageView) view
                .findViewById(R.id.iv_recording_icon);
        // 显示录音时长
        mTextView = (TextView) view
                .findViewById(R.id.tv_recording_time);
        mPopVoiceText = (TextView) rootView.findViewById(R.id.text_tis);
        mTextViewTime = (TextView) rootView.findViewById(R.id.tv_recording_time);
        // Returning false leaves the event to the view's own touch handling, which decides whether
        // later MOVE and UP events keep reaching this listener.
        rootView.findViewById(R.id.iv_recording_icon).setOnTouchListener(new View.OnTouchListener() {// 录音按钮
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Play and encode stay disabled until a recording finishes without
                        // cancelling.
                        play_record.setEnabled(false);
                        encode_record.setEnabled(false);
                        mTextView.setText(Utils.long2String(0));
                        mTextViewTime.setText(Utils.long2String(0));
                        mImageView.getDrawable().setLevel(0);
                        Log.d(TAG, "ACTION_DOWN");
                        mPopVoiceText.setText("手指上滑，取消录音");
                        mPopVoiceText.setTextColor(Color.WHITE);
                        // The tag carries the cancel state from MOVE to UP: "1" keeps the
                        // recording, "2" discards it.
                        mPopVoiceText.setTag("1"); // 设置为可取消状态

                        try {
                            String speechFile = getVoiceFileName(EMClient.getInstance().getCurrentUser());
                            String voiceFilePath=PathUtil.getInstance().getVoicePath() + "/" + speechFile;
                            file=new File(voiceFilePath);
                            // Playback and encryption both use this path, so a new press replaces
                            // the previous recording as their target.
                            encodeFilePath=file.getPath();
                            mRecorder=new MP3Recorder(file,timeHandler);
                            mRecorder.start();
                            isRecoding=true;
                        }catch (IOException e){
                            e.printStackTrace();
                            // A null recorder tells ACTION_UP that nothing was started, so it does
                            // nothing beyond resetting the hint.
                            mRecorder=null;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        Log.d(TAG, "ACTION_MOVE  --->" + wantToCancle(x,y));
                        if (wantToCancle(x,y)) {
                            mPopVoiceText.setTextColor(Color.RED);
                            mPopVoiceText.setText("松开手指，取消录音");
                            mPopVoiceText.setTag("2"); // 设置为取消状态
                        } else {
                            mPopVoiceText.setTextColor(Color.WHITE);
                            mPopVoiceText.setText("手指上滑，取消录音");
                            mPopVoiceText.setTag("1"); // 设置为可取消状态
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Log.d(TAG, "ACTION_UP");
                        mPopVoiceText.setTextColor(Color.WHITE);
                        mPopVoiceText.setText("按住录音");
                        if (mRecorder == null) { // 录音未能启动
                            break;
                        }
                        if (mPopVoiceText.getTag().equals("2")) { // 这是要删除该文件

                            mRecorder.stop();
                            // After deletion the buttons remain disabled from ACTION_DOWN, so the
                            // discarded path cannot be played or encoded.
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            mTextViewTime.setText(Utils.long2String(0));
                            mTextView.setText(Utils.long2String(0));
                            mImageView.getDrawable().setLevel(0);

                        } else {
                            mRecorder.stop();
                            play_record.setEnabled(true);
                            encode_record.setEnabled(true);
                        }
                        // Clearing the flag makes timeHandler ignore any time updates that arrive
                        // after the recorder stopped.
                        isRecoding=false;
                        break;
                    }
                }

                return false;
            }
        });
    }
    /**
     * Coordinates are relative to the icon: x must lie within 0..width and y may stray 50 pixels
     * beyond either edge; for an icon 200 by 100, y = -40 keeps the recording and y = -60 cancels
     * it.
     */
    private boolean wantToCancle(int x, int y) {
        if (x < 0 || x > rootView.findViewById(R.id.iv_recording_icon).getWidth()) { // 判断手指是否移出了按钮位置
            return true;
        }
        if (y < -50 || y > rootView.findViewById(R.id.iv_recording_icon).getHeight() + 50) { // 判断手指在Y轴上是否移出按钮上下边缘50像素以外
            return true;
        }

        return false;
    }


    @Override
    public void onClick(View view) {
     switch (view.getId()){
         case R.id.play_record:
             // Toggles playback; the completion listener and the stop branch both restore the idle
             // label and clear isPlaying.
             if(!isPlaying){
                 isPlaying=true;
                 play_record.setText("停止播放");
                 MediaManager.playSound(encodeFilePath, new MediaPlayer.OnCompletionListener() {
                     @Override
                     public void onCompletion(MediaPlayer mp) {
                         isPlaying=false;
                         play_record.setText("播放音频");
                         Log.d(TAG, "onCompletion");
                     }
                 });
             }else {
                 MediaManager.pause();
                 isPlaying=false;
                 play_record.setText("播放音频");
             }
             break;
         case R.id.encode_record:
             endotype=HomeFragment.ENDOTYPE.VOICE ;
             // The type is also written to ChatActivity's static field, so other screens see the
             // same value.
             ChatActivity.endotype=endotype;
             // Playback is stopped first so the file is not being read by the player while it is
             // encrypted.
             if(isPlaying){
                 MediaManager.pause();
                 isPlaying=false;
                 play_record.setText("播放音频");
             }
             EncryptionUtil.toEncodeFile(getActivity(),rootView,encodeFilePath,fileHandler,codePopupWindow,dialog,0,false);
             break;
     }
    }
    @Override
    public void setResult(String text,boolean isEncode,String password,boolean isSign) {
        Log.d(TAG, "setResult");
        this.password=password;
        if(isEncode){
            dialog.show();
            new  CodeTask().execute(TYPE_ENCODE);
        }
    }
    /** 更新语音图标 */
    private Handler timeHandler= new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "timeHandler handleMessage");
            if (isRecoding) {
                mTextViewTime.setText(Utils.long2String((long) msg.obj));
                mTextView.setText(Utils.long2String((long) msg.obj));
                mImageView.getDrawable().setLevel(msg.what*1500);
            }
        }
    };
    private Handler fileHandler= new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "fileHandler handleMessage");
            // On success the result path and a type code are sent to EncodeResultActivity: 0 for
            // TEXT, 1 for the file-like types, so a voice encode yields 1.
            if (msg.what == HomeFragment.FINISH_WRITE_END) {
                Log.d(TAG, "fileHandler FINISH_WRITE_END ");
                Log.d(TAG, "henchengFilePath = "+ EncryptionUtil.henchengFilePath);
                Toast.makeText(getActivity(),"文件加密成功",Toast.LENGTH_SHORT).show();
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Bundle  bundle=new Bundle();
                Intent intent=new Intent(getActivity(),EncodeResultActivity.class);
                bundle.putString("path", EncryptionUtil.henchengFilePath);
                switch (endotype){
                    case TEXT:
                        bundle.putInt("type",0);
                        break;
                    case CARMERA:
                    case VIDEO:
                    case PHOTO:
                    case VOICE:
                    case FILE:
                        bundle.putInt("type",1);
                        break;
                }
                intent.putExtras(bundle);
                startActivity(intent);
                // Disabling the buttons and zeroing the display means the user must record again
                // before playing or encoding.
                play_record.setEnabled(false);
                encode_record.setEnabled(false);
                mTextView.setText(Utils.long2String(0));
                mTextViewTime.setText(Utils.long2String(0));
                mImageView.getDrawable().setLevel(0);

            } else if (msg.what == HomeFragment.IS_ENCODE_IMAGE) {
                Log.d(TAG, "fileHandler IS_ENCODE_IMAGE ");
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // Shows the popup with a fixed placeholder text and the encode flag set.
                codePopupWindow.show(rootView,"%你%好%我%是%一%个%伪%装%图%片",true);
            }else if (msg.what == HomeFragment.IS_IOEXCEPTION) {
                Log.d(TAG, "fileHandler IS_IOEXCEPTION ");
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(getActivity(),"文件加密失败",Toast.LENGTH_SHORT).show();
            }else if (msg.what == HomeFragment.FINISH_DECODE) {
                Log.d(TAG, "fileHandler FINISH_DECODE ");
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // Decoded data comes from FileRunable's static fields; only TEXT results show the
                // decoded text, other types show the placeholder and hide the skip button.
                codePopupWindow.setPassWord(FileRunable.passWord);
                if(FileRunable.endotype== HomeFragment.ENDOTYPE.TEXT){
                    codePopupWindow.show(rootView,FileRunable.enCodeBack,false);
                }else {
                    codePopupWindow.show(rootView,"%你%好%我%是%一%个%伪%装%图%片",false);
                    codePopupWindow.setSkipbtnVisible(View.GONE);
                }
            }
        }
    };
    /**
     * Runs the native encryption off the UI thread; its result code selects the branch in
     * onPostExecute.
     */
    public class  CodeTask extends AsyncTask<Integer,Integer,Integer>{

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "CodeTask doInBackground :  "+integers[0] );
            switch (integers[0]){
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  " );
                    EncodeUtil.setPrivateKey(password);
                    // The output name comes from EncodeUtil.runEncode applied to the source file's
                    // extension, placed under FileRunable.pathDcim with ".me" appended; this
                    // static path is what fileHandler later passes to EncodeResultActivity.
                    EncryptionUtil.henchengFilePath =  FileRunable.pathDcim+EncodeUtil.runEncode(Utils.getExtensionName(encodeFilePath))+".me";
                    Log.d(TAG, "password set");
                    isEncodeSuccess =EncodeUtil.run_encode_file(encodeFilePath, EncryptionUtil.henchengFilePath,VoiceFragment.TYPE_ENCODE);
                    return 0;
            }

            // Any type other than TYPE_ENCODE returns -1, which onPostExecute ignores.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d(TAG, "CodeTask onPostExecute :  "+integer );
            switch (integer){
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  " );
                    Log.d(TAG, "isEncodeSuccess ="+ isEncodeSuccess );
                    if(isEncodeSuccess) {
                        // Posting to fileHandler keeps every result path, success or failure, in
                        // one place that also dismisses the dialog.
                        fileHandler.sendEmptyMessage(HomeFragment.FINISH_WRITE_END);
                    }else {
                        fileHandler.sendEmptyMessage(HomeFragment.IS_IOEXCEPTION);
                    }
                    // Runs after each encode, whether it succeeded or failed, replacing the key
                    // set in doInBackground.
                    EncodeUtil.setPrivateKey("");
                    break;
                default:
                    break;
            }
        }
    }
}
