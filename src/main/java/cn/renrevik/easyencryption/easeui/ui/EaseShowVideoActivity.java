/*
 * Plays a video message full-screen in a JCVideoPlayerStandard view. If the message's local file
 * already exists, playback starts at once; otherwise the attachment is downloaded with a progress
 * bar, and playback starts from the same path when the download completes. A failed download
 * deletes the partial file, shows a toast and closes the screen. A static list of paths stops a
 * second request for a video whose download is still running. Back presses go to the player first,
 * and onPause stops or releases playback depending on the player state.
 */
package cn.renrevik.easyencryption.easeui.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;

import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.util.EMLog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Load and show video activity
 * 
 */
public class EaseShowVideoActivity extends EaseBaseActivity {
	private static final String TAG = "ShowVideoActivity";

	/**
	 * Read once in onCreate and reused later by the download callbacks and by showLocalVideo.
	 */
	private String localFilePath;
	private JCVideoPlayerStandard videoView;
	private RelativeLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * Shared by every instance. A path is removed when its download succeeds or fails, so while
	 * listed it is not requested again in this process.
	 */
	private static List<String> downLoadingUrl  = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call and
		// the full-screen flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ease_showvideo_activity);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		videoView = (JCVideoPlayerStandard) findViewById(R.id.videoview);

		EMMessage message = getIntent().getParcelableExtra("msg");
		// Non-video bodies are rejected before the cast below, closing the screen with a toast.
		if(!(message.getBody() instanceof EMVideoMessageBody)){
			Toast.makeText(this, "Unsupported message body", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		EMVideoMessageBody messageBody = (EMVideoMessageBody) message.getBody();
		// get local paths
		localFilePath = messageBody.getLocalUrl();
		// Plays at once only when a path is set and the file exists on disk; a missing file takes
		// the download path instead.
		if(localFilePath != null && new File(localFilePath).exists()){
			videoView.setVisibility(View.VISIBLE);
			videoView.setUp(localFilePath, 1,"");
			Glide.with(this).load("").into(videoView.thumbImageView);

			// Simulates a tap on the start button, so playback begins without the user touching
			// it.
			videoView.onClick(videoView.startButton);
		}else{
			EMLog.d(TAG, "download remote video file");
			downloadVideo(message);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
	}

	/**
	 * Hands the file to an external player as "video/mp4" and closes this screen; it builds the
	 * URI from the localFilePath field, not from the path parameter.
	 */
	private void showLocalVideo(String path) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new File(localFilePath));
		} else {
			uri = Uri.fromFile(new File(localFilePath));
		}

		intent.setDataAndType(uri, "video/mp4");
		startActivity(intent);
		finish();
	}

	/**
	 * download the video
	 * @param message
	 */
	private void downloadVideo(final EMMessage message){

		// The callback goes on the message before the download is requested, so progress and
		// completion from this download reach this screen.
		message.setMessageStatusCallback(new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						downLoadingUrl.remove(((EMVideoMessageBody) message.getBody()).getLocalUrl());
						// Resets the bar before the player becomes visible and playback starts
						// from the downloaded local file.
						progressBar.setProgress(0);
						videoView.setVisibility(View.VISIBLE);
						videoView.setUp(localFilePath, 1,"");
						Glide.with(EaseShowVideoActivity.this).load("").into(videoView.thumbImageView);

						videoView.onClick(videoView.startButton);
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				Log.d("ease", "video progress:" + progress);
				runOnUiThread(new Runnable() {
					public void run() {
					    progressBar.setProgress(progress);
					}
				});

			}

			@Override
			public void onError(int error, String msg) {
				// The partial file is deleted on the thread that delivers the error, before the UI
				// work is posted.
				Log.e("###", "offline file transfer error:" + msg);
				// Deletes the partial file, tells the user and closes the screen.
				File file = new File(localFilePath);
				if (file.exists()) {
					file.delete();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// Removing the path lets a later open of this message try the download
						// again.
						downLoadingUrl.remove(((EMVideoMessageBody) message.getBody()).getLocalUrl());
						Toast.makeText(EaseShowVideoActivity.this, getResources().getString(R.string.Failed_to_download_file) + msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
		// Only the first screen for a given path starts the download; a later screen keeps its
		// progress bar and waits for callbacks on the message.
		if(downLoadingUrl.contains(((EMVideoMessageBody) message.getBody()).getLocalUrl())){
			Log.d("showfile","contains");
		}else {
			Log.d("showfile","!!!contains");
			EMClient.getInstance().chatManager().downloadAttachment(message);
			downLoadingUrl.add(((EMVideoMessageBody) message.getBody()).getLocalUrl());
		}
	}

	@Override
    public void onBackPressed() {

	    // When the player handles the back press itself, the activity stays open; otherwise it
	    // closes.
	    if (JCVideoPlayer.backPress()) {
            return;
        }
        finish();
    }

	@Override
	protected void onPause() {
		super.onPause();
		if(videoView!=null){
			Log.d("ShowVideoActivity","BaseApplication.app.VideoPlaying!=null   states ="+videoView.currentState);
			// 2: playing, 1: preparing
			if(videoView.currentState==2){
				Log.d("ShowVideoActivity","CURRENT_STATE_PLAYING");
				// Simulates a tap on the same start button that began playback, while the player
				// is in the playing state.
				videoView.startButton.performClick();
			}else if(videoView.currentState==1){
				Log.d("ShowVideoActivity","CURRENT_STATE_PREPAREING");
				// A player that is still preparing is released outright rather than left loading
				// in the background.
				JCVideoPlayer.releaseAllVideos();
			}
		}else {
			Log.d("ShowVideoActivity","BaseApplication.app.VideoPlaying==null");
		}
	}

}
