/*
 * Downloads the attachment of a file message passed in the "msg" extra and shows progress on a bar
 * while it runs. When the download succeeds, a file with a ".me" extension whose base name
 * EncodeUtil.isEncodeStr accepts is handed on through a DOWNLOAD_MSG_SUCEESS broadcast carrying
 * the message. Any other file is opened with the viewer intent built by OpenFileUtil. A failed
 * download deletes the partial file and shows a toast, and the screen closes on success or
 * failure. A static list of local paths keeps a second request for a path from starting while its
 * download is still running.
 */
package cn.renrevik.easyencryption.easeui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.easeui.utils.OpenFileUtil;
import cn.renrevik.easyencryption.easeui.utils.StringUtils;

import com.example.cmaketest.EncodeUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EaseShowNormalFileActivity extends EaseBaseActivity {
    /**
     * Action of the broadcast sent for encoded ".me" files; a receiver must register for this
     * exact string.
     */
    public static final String DOWNLOAD_MSG_SUCEESS = "chengyi.mm.download.success";
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance: a local path already listed is not downloaded
     * again while its download runs.
     */
    private static List<String> downLoadingUrl  = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        final EMMessage message = getIntent().getParcelableExtra("msg");
        // Only file bodies carry the local path and file name used below; any other body closes
        // the screen before a callback is set or a download starts.
        if(!(message.getBody() instanceof EMFileMessageBody)){
            Toast.makeText(this, "Unsupported message body", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Captured once so that the error handler can delete whatever partial file the download
        // left at this path.
        final File file = new File(((EMFileMessageBody) message.getBody()).getLocalUrl());
        // The callback is attached before downloadAttachment is called, so it is already in place
        // when the download begins.
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the path first lets a later visit request this file again.
                        downLoadingUrl.remove(((EMFileMessageBody) message.getBody()).getLocalUrl());
                        String filePath =((EMFileMessageBody) message.getBody()).getLocalUrl();
                        // Keeps the text before the first dot: "abc.def.me" gives "abc", and
                        // "notes.txt" gives "notes"; the dot is escaped because split takes a
                        // regex.
                        String name = ((EMFileMessageBody) message.getBody()).getFileName().split("\\.")[0];
                        Log.d("EaseShowNormalFile","name ="+name);
                        if(EncodeUtil.isEncodeStr(name)&& StringUtils.getExtensionName(filePath).equals("me")){
                            Intent intent = new Intent(DOWNLOAD_MSG_SUCEESS);
                            intent.putExtra("msg",message);
                            sendBroadcast(intent);

                        }else {

                            Intent intent = OpenFileUtil.openFile(filePath, EaseShowNormalFileActivity.this);

                            // Lets the app that opens the file read the content URI in the intent.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            EaseShowNormalFileActivity.this.startActivity(intent);
                        }

                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downLoadingUrl.remove(((EMFileMessageBody) message.getBody()).getLocalUrl());
                        // Removes the partial file so that a later attempt does not find an
                        // incomplete file at the local path.
                        if(file!=null&&file.exists()&&file.isFile())
                            file.delete();
                        String failed = getResources().getString(R.string.Failed_to_download_file);
                        Toast.makeText(EaseShowNormalFileActivity.this, failed + message, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }
        });
        // If this path is already listed, no second request is made, and the screen only waits for
        // callbacks on the message.
        if(downLoadingUrl.contains(((EMFileMessageBody) message.getBody()).getLocalUrl())){
            Log.d("showfile","contains");
        }else {
            Log.d("showfile","!!!contains");
            EMClient.getInstance().chatManager().downloadAttachment(message);
            downLoadingUrl.add(((EMFileMessageBody) message.getBody()).getLocalUrl());
        }


    }
}
