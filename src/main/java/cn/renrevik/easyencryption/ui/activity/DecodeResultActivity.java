/*
 * Shows the result of a decode (plain text, an image, a video, a generic file or an audio track,
 * chosen by the integer type extra) and lets the user copy, share, save or delete it. init reads
 * the extras and checks DBManager for an earlier saved record of the same encoded path. It then
 * turns on the layout that fits the type. A decoded file is treated as temporary: onDestroy
 * deletes it unless isSave is true, which holds when a record already existed or the user pressed
 * save. Sharing goes through a system chooser gated by VIP level and a stored preference, and
 * users with a level above zero also send a size report through VolleyUtil. Audio uses one
 * MediaPlayer plus a main-thread Handler that refreshes the seek bar once a second.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.easeui.utils.OpenFileUtil;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.EncryptionUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button in the layout and as the VolleyUtil callback that
 * receives the reply to the share report.
 */
public class DecodeResultActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback{
    private static final String TAG = "DecodeResultActivity";
    private View rootView;
    private TextView enCode_text;
    private RelativeLayout enCode_layout;
    private RelativeLayout enCode_file_layout;
    private RelativeLayout enCode_music_layout;
    private RelativeLayout enCode_video_layout;
    private SeekBar seekBar;
    /**
     * Kind of result taken from the extras: 0 text, 2 image, 3 video, 4 other file, 5 audio,
     * judging by the layout each value turns on in init. Any other value gets only the file name
     * and save button setup.
     */
    private int type;
    /**
     * Path of the encoded source; it is the lookup key for saved records in DBManager, both in
     * init and when a file is deleted.
     */
    private String encodePath;
    /**
     * Decoded file on disk, read only when type is not 0; this screen plays, shares and may delete
     * it.
     */
    private String decodePath;
    /**
     * When it equals "1", the save button is hidden for file results.
     */
    private String isDestroy;
    private String passWord;
    private String decodeText;
    private ImageView play_music,imageView;
    private MediaPlayer mediaPlayer;
    /**
     * Set true by the first successful playMusic and cleared only on completion, so it stays true
     * while paused; the play button then toggles through pasue instead of restarting the track.
     */
    private boolean isPlaying;
    private TextView file_name;
    private LoadingDialog dialog = null;
    /**
     * Written by the image loader thread and read by handler once message 0 arrives, so the
     * assignment happens before the message is sent.
     */
    private Bitmap bitmap;
    /**
     * True when the decoded file is already kept on disk with a record; it picks the save button
     * label and which branch the save click takes.
     */
    boolean isFileExist;
    /**
     * Guards onDestroy: while false, the decoded file is deleted when the screen goes away.
     */
    boolean isSave;
    private TextView music_duration,music_current_duration;
    private VolleyUtil volleyUtil;
    private JCVideoPlayerStandard videoView;
    /**
     * File Uri of the decoded image, read by the background compression thread.
     */
    private Uri uri;


    @Override
    protected View createContentView(ViewGroup container) {

        // Passing a non-null container as root attaches the layout to it, and inflate then returns
        // the container, so init searches for views from there; init must run after rootView is
        // assigned.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_decode_result,container);
        init();
        return rootView;
    }

    private void init() {
        rootView.findViewById(R.id.save).setOnClickListener(this);
        rootView.findViewById(R.id.copy).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        enCode_text = (TextView) rootView.findViewById(R.id.enCode_text);
        enCode_layout = (RelativeLayout) rootView.findViewById(R.id.enCode_layout);
        enCode_file_layout = (RelativeLayout) rootView.findViewById(R.id.enCode_file_layout);
        enCode_music_layout = (RelativeLayout) rootView.findViewById(R.id.enCode_music_layout);
        music_duration = (TextView) rootView.findViewById(R.id.music_duration);
        music_current_duration = (TextView) rootView.findViewById(R.id.music_current_duration);
        play_music = (ImageView) rootView.findViewById(R.id.play_music);
        play_music.setOnClickListener(this);
        enCode_video_layout = (RelativeLayout) rootView.findViewById(R.id.enCode_video_layout);
        imageView = (ImageView) rootView.findViewById(R.id.image);
        imageView.setOnClickListener(this);
        videoView = (JCVideoPlayerStandard) rootView.findViewById(R.id.videoview);
        file_name = (TextView) rootView.findViewById(R.id.file_name);
        // Created for every type but used only for audio; stop releases it when the screen is
        // destroyed.
        mediaPlayer = new MediaPlayer();
        volleyUtil = new VolleyUtil(this, this);


        Intent intent = getIntent();
        Bundle bundle =  intent.getExtras();
        type = bundle.getInt("type");
        passWord = bundle.getString("passWord");
        encodePath = bundle.getString("encodePath");
        decodeText = bundle.getString("decodeText");
        isDestroy = bundle.getString("isDestroy");
        Log.d(TAG, "encodePath =" + encodePath);

        // A non-null result means this encoded path was saved before; the record's decode path is
        // then checked against the disk.
        EncodeFileInfo encodeFileInfo = DBManager.getInstance(this).isEncodeFileDecoded(encodePath);
        //判断数据库是否有该条记录，如果为真，则查询本地该条记录的解码后路径是否还存在
        Log.d(TAG,"encodeFileInfo ="+encodeFileInfo);
        isFileExist = false;

        if(encodeFileInfo!=null ){
            // The decoded kind comes from the static EncryptionUtil.endotype, not from the type
            // extra. A text result has no file to check, so its record alone counts as existing.
            // For other kinds, a record whose file is gone is removed, so the screen treats the
            // result as unsaved.
            if(EncryptionUtil.endotype != HomeFragment.ENDOTYPE.TEXT){
                isFileExist = new File(encodeFileInfo.getDecodePath()).exists();
                if (!isFileExist) {
                    DBManager.getInstance(this).deleteEncodeFile(encodeFileInfo);
                }
            }else {
                isFileExist = true;
            }

        }
        Log.d(TAG,"isFileExist ="+isFileExist);


        // Text results show the text extra and hide share; copy and share still branch on type 0
        // below.
        if (type==0){
            enCode_text.setText(bundle.getString("text"));
            enCode_layout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.share).setVisibility(View.GONE);
        }else {

            // From here on decodePath must be present, because every file branch reads it.
            decodePath = bundle.getString("decodePath");
            decodePath.split("/");

            // With a non-empty extension from Utils.getExtensionName, a saved file shows its full
            // path, and an unsaved one shows only the extension followed by the word for file, so
            // a temporary path is not displayed.
            if (!StringUtils.isEmpty(Utils.getExtensionName(decodePath))){
                if (isFileExist){
                    file_name.setText(decodePath);
                }else{
                    file_name.setText(Utils.getExtensionName(decodePath)+"文件");
                }

                file_name.setVisibility(View.VISIBLE);
            }
            Log.d(TAG,"decodePath="+decodePath);


            // The save button is hidden when isDestroy is "1", so such a result can be neither
            // kept nor deleted from here and is removed in onDestroy.
            if (!StringUtils.isEmpty(isDestroy) && isDestroy.equals("1")){
                Log.d(TAG,"isDestroy");
                rootView.findViewById(R.id.save).setVisibility(View.GONE);
            }else {
                Log.d(TAG,"is not  Destroy");
                rootView.findViewById(R.id.save).setVisibility(View.VISIBLE);
            }

            // An existing file flips the button to delete and sets isSave, so onDestroy leaves the
            // stored file alone.
            if(!isFileExist){
                ((TextView)rootView.findViewById(R.id.save)).setText("保存");
            }else {
                isSave = true;
                ((TextView)rootView.findViewById(R.id.save)).setText("删除");
            }

            switch (type) {
                case 2:
                    enCode_file_layout.setVisibility(View.VISIBLE);
                    uri = Uri.fromFile(new File(decodePath));
                    Log.d(TAG, "PHOTO uri=" + uri);
                    // Decoded images are cached by their path, so reopening the same result skips
                    // compression.
                    if (BaseApplication.app.cache.getBitmap(decodePath) != null) {
                        imageView.setImageBitmap(BaseApplication.app.cache.getBitmap(decodePath));
                    } else {
                        // On a cache miss, a loading dialog is shown and the bitmap is built off
                        // the main thread. The handler dismisses the dialog and shows the image.
                        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                bitmap = Utils.customCompressImage(uri, DecodeResultActivity.this);
                                BaseApplication.app.cache.putBitmap(decodePath, bitmap);
                                // The cache is filled before the message is sent, so a reopen
                                // during display already finds the bitmap.
                                handler.sendEmptyMessage(0);
                            }
                        }).start();
                    }
                    break;
                case 3:
                    enCode_video_layout.setVisibility(View.VISIBLE);
                    // The last path segment becomes the player title, e.g. "/sdcard/dec/clip.mp4"
                    // gives "clip.mp4".
                    String[] splitPaths = decodePath.split("/");
                    videoView.setUp(decodePath, 1, splitPaths[splitPaths.length - 1]);
                    Glide.with(this).load("").into(videoView.thumbImageView);
                    // Registered on the application object so onPause can find and pause this
                    // player.
                    BaseApplication.app.VideoPlaying = videoView;
                    break;
                case 4:
                    enCode_file_layout.setVisibility(View.VISIBLE);

                    break;
                case 5:
                    // The seek bar range is the track duration in milliseconds (set in playMusic),
                    // so its progress maps directly to seekTo.
                    seekBar = (SeekBar) rootView.findViewById(R.id.seekBarMusic);
                    enCode_music_layout.setVisibility(View.VISIBLE);
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar s) {
                            // Updates stop while seeking, so the runnable does not overwrite the
                            // position the user chose.
                            handler.removeCallbacks(runnable);
                            if (isPlaying) {
                                mediaPlayer.seekTo(s.getProgress());
                                mediaPlayer.start();
                                handler.post(runnable);
                                play_music.setBackgroundResource(R.mipmap.stop);
                            } else {
                                // Before the first play, the track is prepared and started from
                                // the beginning, then moved to the chosen position.
                                playMusic();
                                mediaPlayer.seekTo(s.getProgress());
                            }
                        }
                    });

                    break;
            }

        }

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG,"onConfigurationChanged");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen pauses a playing video by clicking its start button, releases one still
     * preparing, and pauses audio.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (BaseApplication.app.VideoPlaying != null) {
            Log.d(TAG, "BaseApplication.app.VideoPlaying!=null   states =" + BaseApplication.app.VideoPlaying.currentState);
            // 2: playing, 1: preparing
            if (BaseApplication.app.VideoPlaying.currentState == 2) {
                Log.d(TAG, "CURRENT_STATE_PLAYING");
                BaseApplication.app.VideoPlaying.startButton.performClick();
            } else if (BaseApplication.app.VideoPlaying.currentState == 1) {
                Log.d(TAG, "CURRENT_STATE_PREPAREING");
                JCVideoPlayer.releaseAllVideos();
            }
        } else {
            Log.d(TAG, "BaseApplication.app.VideoPlaying==null");

        }
        // Only the audio case pauses the player here; isPlaying stays true, so the next play click
        // resumes through pasue.
        if(type ==5){
            if (mediaPlayer.isPlaying()) {
                handler.removeCallbacks(runnable);
                mediaPlayer.pause();
                play_music.setBackgroundResource(R.mipmap.play);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.image:
                // Images open in the full-screen viewer only if the decoded file is still on disk;
                // for other types, OpenFileUtil builds a view intent, and the read grant lets the
                // receiving app open the file.
                if (type == 2) {
                    Intent intent = new Intent(DecodeResultActivity.this, EaseShowBigImageActivity.class);
                    File file = new File(decodePath);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra("uri", uri);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = OpenFileUtil.openFile(decodePath,DecodeResultActivity.this);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                break;
            case R.id.copy:
                // Only text can be copied; the clipboard gets the shown text under a fixed label.
                if (type == 0) {
                    ClipData mClipData = ClipData.newPlainText("Label", enCode_text.getText());
                    ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cbm.setPrimaryClip(mClipData);
                    Toast.makeText(DecodeResultActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "不支持文件复制", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share:
                Uri fileUri ;
                // Text is shared directly as plain text. Each file type sets its MIME type and
                // attaches the file as EXTRA_STREAM.
                switch (type) {
                    case 0:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, enCode_text.getText().toString());
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "分享"));
                        break;
                    case 2:
                        Intent imageIntent = new Intent(Intent.ACTION_SEND);
                        imageIntent.setType("image/*");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".fileprovider", new File(decodePath));
                        } else {
                            fileUri = Uri.fromFile(new File(decodePath));
                        }

                        Log.d(TAG,"fileUri ="+fileUri);
                        imageIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        // The chooser opens when MiMiHomeActivity.type is "skip". Otherwise it
                        // opens for a level above zero or when ChatActivity.endotype is TEXT. At
                        // level zero it opens only when the "cansend" preference is not "-100".
                        if (MiMiHomeActivity.type != null && MiMiHomeActivity.type.equals("skip")) {
                            startActivity(Intent.createChooser(imageIntent, "分享"));
                        } else {
                            if (BaseApplication.curUser.getAccountViplevel() > 0 || ChatActivity.endotype == HomeFragment.ENDOTYPE.TEXT) {
                                startActivity(Intent.createChooser(imageIntent, "分享"));
                            } else if (BaseApplication.curUser.getAccountViplevel() == 0) {
                                if (!SharedPreferenceUtil.getSahrePreference(this, "cansend").equals("-100")) {
                                    startActivity(Intent.createChooser(imageIntent, "分享"));
                                }
                            }
                        }
                        break;
                    case 3:
                        Intent videoIntent = new Intent(Intent.ACTION_SEND);
                        videoIntent.setType("video/*");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".fileprovider", new File(decodePath));
                        } else {
                            fileUri = Uri.fromFile(new File(decodePath));
                        }
                        videoIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        if (MiMiHomeActivity.type != null && MiMiHomeActivity.type.equals("skip")) {
                            startActivity(Intent.createChooser(videoIntent, "分享"));
                        } else {
                            if (BaseApplication.curUser.getAccountViplevel() > 0 || ChatActivity.endotype == HomeFragment.ENDOTYPE.TEXT) {
                                startActivity(Intent.createChooser(videoIntent, "分享"));
                            } else if (BaseApplication.curUser.getAccountViplevel() == 0) {
                                if (!SharedPreferenceUtil.getSahrePreference(this, "cansend").equals("-100")) {
                                    startActivity(Intent.createChooser(videoIntent, "分享"));
                                }
                            }
                        }

                        break;

                    case 4:
                        Intent fileIntent = new Intent(Intent.ACTION_SEND);
                        fileIntent.setType("*/*");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".fileprovider", new File(decodePath));
                        } else {
                            fileUri = Uri.fromFile(new File(decodePath));
                        }
                        fileIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        if (MiMiHomeActivity.type != null && MiMiHomeActivity.type.equals("skip")) {
                            startActivity(Intent.createChooser(fileIntent, "分享"));
                        } else {
                            if (BaseApplication.curUser.getAccountViplevel() > 0 || ChatActivity.endotype == HomeFragment.ENDOTYPE.TEXT) {
                                startActivity(Intent.createChooser(fileIntent, "分享"));
                            } else if (BaseApplication.curUser.getAccountViplevel() == 0) {
                                if (!SharedPreferenceUtil.getSahrePreference(this, "cansend").equals("-100")) {
                                    startActivity(Intent.createChooser(fileIntent, "分享"));
                                }
                            }
                        }
                        break;
                    case 5:
                        Intent musicIntent = new Intent(Intent.ACTION_SEND);
                        musicIntent.setType("audio/*");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".fileprovider", new File(decodePath));
                        } else {
                            fileUri = Uri.fromFile(new File(decodePath));
                        }


                        musicIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        if (MiMiHomeActivity.type != null && MiMiHomeActivity.type.equals("skip")) {
                            startActivity(Intent.createChooser(musicIntent, "分享"));
                        } else {
                            if (BaseApplication.curUser.getAccountViplevel() > 0 || ChatActivity.endotype == HomeFragment.ENDOTYPE.TEXT) {
                                startActivity(Intent.createChooser(musicIntent, "分享"));
                            } else if (BaseApplication.curUser.getAccountViplevel() == 0) {
                                if (!SharedPreferenceUtil.getSahrePreference(this, "cansend").equals("-100")) {
                                    startActivity(Intent.createChooser(musicIntent, "分享"));
                                }
                            }
                        }
                        break;

                }

                // For file shares outside "skip" mode, a level-zero user whose "cansend"
                // preference is "-100" sees a dialog with the upgrade message instead of the
                // chooser; its button only closes it.
                if (MiMiHomeActivity.type == null || !MiMiHomeActivity.type.equals("skip")) {
                    if (type != 0) {

                        if (BaseApplication.curUser.getAccountViplevel() == 0) {

                            if (SharedPreferenceUtil.getSahrePreference(this, "cansend").equals("-100")) {
                                final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null)
                                        , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);

                                dialogPopupWindow.setText(getString(R.string.to_inprove_level)).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogPopupWindow.dismiss();
                                    }
                                }).show(rootView);


                            }

                        }

                    }
                }


                // The reported message type is the decoded kind (EncryptionUtil.endotype, set by the
                // decoding screen). When that is null it counts as a file, "4".
                HomeFragment.ENDOTYPE endotypes = EncryptionUtil.endotype;
                if (endotypes == null) {
                    endotypes = HomeFragment.ENDOTYPE.FILE;
                }

                String msgTypes = "";
                switch (endotypes) {
                    case TEXT:
                        //发送的是文本消息
                        msgTypes = "0";
                        break;
                    case VOICE:
                        //发送的是音频消息
                        msgTypes = "1";
                        break;
                    case PHOTO:
                        //发送的是图片消息
                        msgTypes = "2";
                        break;
                    case VIDEO:
                        //发送的是视频消息
                        msgTypes = "3";
                        break;
                    case FILE:
                        //发送的是文件消息
                        msgTypes = "4";
                        break;
                }

                // Users with a level above zero report the share after any chooser has been
                // started; msgSendstyle 1 and msgReceiveorsend 0 are fixed in both forms.
                if (BaseApplication.curUser != null && BaseApplication.curUser.getAccountViplevel() > 0) {

                    String params = null;

                    if (msgTypes.equals("0")) {


                        try {
                            // For text, msgSize is the byte count of the shown text in the
                            // platform charset (UTF-8 on Android), e.g. "ab中" gives 2 + 3 = 5.
                            params = "id=" + BaseApplication.curUser.getId() + "&msgTypes=" + msgTypes + "&msgSendstyle=" + 1 + "&msgReceiveorsend=" + 0 + "&msgSize=" + enCode_text.getText().toString().getBytes().length + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else {

                        try {
                            // For files, msgSize is Utils.getFileSize formatted without grouping
                            // and with up to eleven fraction digits, so 1.5 prints "1.5" and 2.0
                            // prints "2".
                            params = "id=" + BaseApplication.curUser.getId() + "&msgTypes=" + msgTypes + "&msgSendstyle=" + 1 + "&msgReceiveorsend=" + 0 +
                                    "&msgSize=" + new DecimalFormat("###################.###########").format(Utils.getFileSize(new File(decodePath))
                            ) + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
                        } catch (Exception e) {

                            e.printStackTrace();

                        }


                    }


                    // The request goes out through volleyUtil with this activity as callback. Its
                    // reply lands in onResponse or onErrorResponse.
                    volleyUtil.getFromService(params, "http://app.service.example/appMsgs/saveAccountFlow", null, this, false, false);

                }


                break;
            case R.id.play_music:
                // The first tap starts the track; later taps toggle pause and resume through
                // pasue, because isPlaying stays true until completion.
                if (isPlaying) {
                    pasue();
                } else {
                    playMusic();
                }
                break;
            case R.id.save:
                // On a stored file, the button deletes it. Otherwise it keeps the current decoded
                // file by recording it.
                if(isFileExist){
                    if (!StringUtils.isEmpty(decodePath)){
                        String last = Utils.getExtensionName(decodePath);
                        Log.d(TAG,"lastName ="+last);

                        File file = new File(decodePath);
                        // The record is removed only after the file is gone; isSave is reset and
                        // the button hidden, so the result cannot be saved again here.
                        if (file.delete()){
                            isSave = false;
                            EncodeFileInfo keptInfo = DBManager.getInstance(this).isEncodeFileDecoded(encodePath);
                            if (keptInfo != null) {
                                DBManager.getInstance(this).deleteEncodeFile(keptInfo);
                            }
                            rootView.findViewById(R.id.save).setVisibility(View.GONE);
                            Toast.makeText(this, "文件已删除", Toast.LENGTH_LONG).show();
                            file_name.setText("文件已被删除");
                            file_name.setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }else {
                    // isSave is set before the record is written, so onDestroy keeps the file. The
                    // button then flips to delete for the same session.
                    isSave = true;
                    Toast.makeText(this, "文件已经保存到目录："+decodePath, Toast.LENGTH_LONG).show();
                    file_name.setText(decodePath);
                    file_name.setVisibility(View.VISIBLE);
                    saveFile();
                    isFileExist = true;
                    ((TextView)rootView.findViewById(R.id.save)).setText("删除");
                }
                break;

        }

    }

    /**
     * Writes the record that init later finds by encodePath; it stores both paths, the decoded
     * text and the password.
     */
    private void saveFile() {

        EncodeFileInfo encodeFileInfo = new EncodeFileInfo();
        encodeFileInfo.setEncodePath(encodePath);
        encodeFileInfo.setDecodePath(decodePath);
        encodeFileInfo.setDecodeText(decodeText);
        encodeFileInfo.setPassword(passWord);

        // isLock becomes "2" for a level above zero, or for level zero when "cansend" is not
        // "-100"; otherwise it is left unset. With no current user, it is also left unset.
        if (BaseApplication.curUser != null && BaseApplication.curUser.getAccountViplevel() > 0) {
            Log.d(TAG,"setIsLock =2");
            encodeFileInfo.setIsLock("2");
        } else if (BaseApplication.curUser != null && BaseApplication.curUser.getAccountViplevel() == 0) {
            if (!SharedPreferenceUtil.getSahrePreference(this, "cansend").equals("-100")) {
                Log.d(TAG,"setIsLock =2");
                encodeFileInfo.setIsLock("2");
            }
        }
        DBManager.getInstance(this).insertEncodeFile(encodeFileInfo);
    }


    /**
     * Ends audio and, unless the result was kept, removes the decoded file, then sets RESULT_OK
     * for the caller.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released here and must not be used after this point.
        stop();
        if (!isSave){
            delete();
        }
        setResult(RESULT_OK);
    }

    /**
     * Removes the decoded file from disk without touching the database; failure is only logged.
     */
    private void delete() {
        if (!StringUtils.isEmpty(decodePath)){
            String last = Utils.getExtensionName(decodePath);
            Log.d(TAG,"lastName ="+last);

            File file = new File(decodePath);
            if (file.delete()){
                isSave = false;
                Log.d(TAG, "delet success");
            }else {
                Log.d(TAG, "delet false");
            }
        }
    }


    /**
     * Created on the main thread during construction, so its messages run there; it receives
     * message 0 from the image loader and shows the loaded bitmap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the image loader posts messages, and it runs only after dialog has been
            // created, so dialog is set here.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            imageView.setImageBitmap(bitmap);
        }
    };

    /**
     * Copies the player position into the seek bar and the elapsed label, then reschedules itself
     * every 1000 ms while isPlaying holds. pasue and onPause stop it with removeCallbacks.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG,"getCurrentPosition ="+mediaPlayer.getCurrentPosition());
            Log.d(TAG,"getDuration ="+mediaPlayer.getDuration());
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            music_current_duration.setText(timeParse(mediaPlayer.getCurrentPosition()));
            if (isPlaying) {
                handler.postDelayed(this,1000);
            }
        }
    };

    /**
     * Restarts the track from the beginning. reset returns the player to idle, so a new data
     * source can be set even after an earlier play.
     */
    public void playMusic() {

        play_music.setBackgroundResource(R.mipmap.stop);

        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(decodePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            // Sets the seek bar maximum to the duration in milliseconds, matching the positions
            // the runnable writes.
            seekBar.setMax(mediaPlayer.getDuration());
            music_duration.setText(timeParse(mediaPlayer.getDuration()));
            // On completion, updates stop, isPlaying is cleared so the next tap restarts the
            // track, and both seek bar and label show the full duration.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(runnable);
                    isPlaying = false;
                    seekBar.setProgress(mp.getDuration());
                    play_music.setBackgroundResource(R.mipmap.play);
                    music_current_duration.setText(timeParse(mp.getDuration()));
                }
            });

            handler.post(runnable);

        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be opened or prepared, the icon returns to play, a failure toast
            // is shown and isPlaying keeps its old value.
            play_music.setBackgroundResource(R.mipmap.play);
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the player if it is playing, then releases it in any state.
     */
    public void stop() {
        // Removing callbacks first keeps the runnable from reading the player after release.
        if (mediaPlayer != null) {
            handler.removeCallbacks(runnable);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                play_music.setBackgroundResource(R.mipmap.play);
                isPlaying = false;
            }
            mediaPlayer.release();
        }
    }

    /**
     * Toggles between pause and resume on the prepared player without reset, so the position is
     * kept; isPlaying is left unchanged.
     */
    public void pasue() {
        if (mediaPlayer.isPlaying()){
            handler.removeCallbacks(runnable);
            mediaPlayer.pause();
            play_music.setBackgroundResource(R.mipmap.play);
        }else {
            mediaPlayer.start();
            handler.post(runnable);
            play_music.setBackgroundResource(R.mipmap.stop);
        }
    }

    /**
     * Formats milliseconds as mm:ss, rounding seconds to the nearest whole second. For example,
     * 125500 gives minute 2 and 5500 ms, which rounds to 6, so "02:06".
     */
    public static  String timeParse(long duration) {
        String time = "";
        long minute = duration / 60000;
        long seconds = duration % 60000;
        long second = Math.round((float)seconds/1000);
        // Rounding can reach 60, which carries into the minute: 119600 gives minute 1 and 59.6
        // seconds, which rounds to 60 and so becomes "02:00".
        if (second == 60) {
            minute++;
            second = 0;
        }
        if( minute < 10 ){
            time += "0";
        }
        time += minute+":";
        if( second < 10 ){
            time += "0";
        }
        time += second;
        return time;
    }

    /**
     * Replies to the share report are not acted on, whether successful or failed.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String respString) {

    }

    @Override
    public void onErrorResponse(VolleyError arg0) {

    }
}
