/*
 * Shows one conversation's messages and its input bar, and turns user input into outgoing messages
 * through a round trip with the host. Text, gallery pictures, camera photos and videos, picked
 * files and held-to-record voice go to the FragementCallback's toMakePicture, and the host then
 * calls one of the send methods. For voice and video, the length and thumbnail are stored in
 * fields before the hand-off so the host can read them through the getters. Every message passes
 * through sendMessage, which stamps the burn setting and reports success to the host. While
 * resumed, the fragment listens to the chat manager and redraws the list on incoming, read,
 * delivered, recalled or changed messages.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.callback.MessageListItemClickListener;
import cn.renrevik.easyencryption.easeui.widget.EaseChatPrimaryMenu;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.ContentUriUtil;
import cn.renrevik.easyencryption.utils.EaseCommonUtils;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;

import com.czt.mp3recorder.MP3Recorder;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.PathUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The body of a chat (hosted by ChatActivity, arguments {"chatInfo": ChatInfo as JSON}): the
 * message list and the input bar. What the user writes or picks goes to the host first
 * (toMakePicture), which may encrypt it, and comes back through the send methods. Sent messages
 * carry the burn-after-read setting of the moment.
 */
public class ChatFragment extends BaseFragment implements EaseChatPrimaryMenu.EaseChatPrimaryMenuListener, EMMessageListener {
    private static final String TAG = "ChatFragment";
    /**
     * onActivityResult uses these request codes to tell a gallery picture, camera photo, camera
     * video and picked file apart.
     */
    private static final int REQUEST_CODE_LOCAL = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_VIDEO = 3;
    private static final int REQUEST_CODE_FILE = 4;
    /** Permission request codes that ChatActivity answers (a refusal opens the settings dialog). */
    private static final int PERMISSION_VOICE = 100;
    /**
     * Both camera actions ask for the same CAMERA permission, but each with its own code.
     */
    private static final int PERMISSION_CAMERA_PHOTO = 300;
    private static final int PERMISSION_CAMERA_VIDEO = 400;

    /**
     * The kind of content handed to the host in toMakePicture: TEXT comes with a null path and the
     * text, every other kind with a file path and null text.
     */
    public enum ENDOTYPE {PHOTO, VOICE, VIDEO, FILE, TEXT}

    /**
     * What the chat asks of its host screen.
     */
    public interface FragementCallback {
        /** A user's avatar was tapped. */
        void startActivity(String userName);

        /** Something to send: a file path of the given type, or (path null) a text. */
        void toMakePicture(String path, String text, ENDOTYPE endotype);

        /** An encrypted file message was opened. */
        void toDecode(String path, EMMessage emMessage);

        /**
         * Runs on the main thread after a send from this fragment succeeds, and for each incoming
         * message of this conversation.
         */
        void messagSendOrReceiveSuccess(EMMessage emMessage);

        void onResendClick(EMMessage message, EaseChatRow.EaseChatRowPresenterCallback easeChatRowPresenterCallback);

        /** A text message was opened. */
        void toDecodeText(String code, EMMessage emMessage);

        /** A message burned after reading. */
        void toUpdateMessage(EMMessage emMessage);
    }

    /**
     * SDK status callbacks are posted through this handler so that refresh and the host callback
     * run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copied into the ChatAdapter in onCreateView, so it must be set before the view is created;
     * the input handlers call it without a null check.
     */
    private FragementCallback fragementCallback;
    private View rootView;
    private ChatAdapter chatAdapter;
    private String toChatUsername;
    /**
     * Created before the camera starts and read back in onActivityResult to find the capture.
     */
    private File photoFile;
    private File videoFile;
    /**
     * Filled by readVideo just before a video is handed on, for the host to pass to
     * sendVideoMessage.
     */
    private String thumbPath;
    private int videoLength;
    /**
     * Non-null only while a recording runs; ACTION_UP and ACTION_CANCEL treat null as no recording
     * started.
     */
    private MP3Recorder recorder;
    private File voiceFile;
    /**
     * Taken from elapsedRealtime, which does not jump when the wall clock is changed, so the
     * measured length stays correct.
     */
    private long voiceStartTime;
    /**
     * Whole seconds of the last kept recording, set just before the voice file is handed on.
     */
    private int voiceTimeLength;

    public void setFragementCallback(FragementCallback fragementCallback) {
        this.fragementCallback = fragementCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // args is filled in BaseFragment.onCreate, which runs before this; the JSON gives the peer
        // or group id and the chat type.
        ChatInfo chatInfo = GSonUtil.createGSon().fromJson(args.getString("chatInfo"), ChatInfo.class);
        toChatUsername = chatInfo.getToChatUsername();
        // The last argument asks the SDK to create the conversation if it is missing, so a new
        // chat opens on an empty list.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatInfo.getChatType()), true);
        SwipeRecyclerView messageList = (SwipeRecyclerView) rootView.findViewById(R.id.message_list);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        chatAdapter = new ChatAdapter(getActivity(), conversation, messageList, itemClickListener, null);
        chatAdapter.setFragementCallback(fragementCallback);
        messageList.setAdapter(chatAdapter);
        ((EaseChatPrimaryMenu) rootView.findViewById(R.id.input_menu)).setChatPrimaryMenuListener(this);
        // Loads the messages and moves to the newest one.
        chatAdapter.refreshSelectLast();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so messages arriving while paused are not passed to the
        // host from here.
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    private final MessageListItemClickListener itemClickListener = new MessageListItemClickListener() {
        @Override
        public void onUserAvatarClick(String username) {
            fragementCallback.startActivity(username);
        }

        @Override
        public void onUserAvatarLongClick(String username) {
        }

        @Override
        public boolean onBubbleClick(EMMessage message) {
            // the row's presenter handles it
            return false;
        }

        @Override
        public void onBubbleLongClick(EMMessage message) {
        }
    };

    /**
     * Does nothing before onCreateView has built the adapter.
     */
    public void refresh() {
        if (chatAdapter != null) {
            chatAdapter.refresh();
        }
    }

    /**
     * Same null guard; this one also moves the list to the newest message.
     */
    public void refreshSelectLast() {
        if (chatAdapter != null) {
            chatAdapter.refreshSelectLast();
        }
    }

    // ---------------- input ----------------

    @Override
    public void onSendBtnClicked(String content) {
        // Blank input is ignored; text is not sent here but goes to the host as TEXT with a null
        // path.
        if (!StringUtils.isEmpty(content)) {
            fragementCallback.toMakePicture(null, content, ENDOTYPE.TEXT);
        }
    }

    @Override
    public void onMenuItemClicked(int itemId) {
        if (itemId == R.id.btn_picture) {
            // Gallery pick; pathOf resolves the returned content URI to a file path.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_LOCAL);
        } else if (itemId == R.id.btn_take_picture) {
            // Without the permission, a request is made and nothing else happens, so after
            // granting the user has to tap again.
            if (hasPermission(Manifest.permission.CAMERA, PERMISSION_CAMERA_PHOTO)) {
                // The target file is made first and kept in photoFile, because the camera writes
                // to the given URI and its result intent may carry no data.
                photoFile = newMediaFile(Environment.DIRECTORY_PICTURES, ".jpg");
                startCapture(MediaStore.ACTION_IMAGE_CAPTURE, photoFile, REQUEST_CODE_CAMERA);
            }
        } else if (itemId == R.id.btn_video) {
            if (hasPermission(Manifest.permission.CAMERA, PERMISSION_CAMERA_VIDEO)) {
                videoFile = newMediaFile(Environment.DIRECTORY_MOVIES, ".mp4");
                startCapture(MediaStore.ACTION_VIDEO_CAPTURE, videoFile, REQUEST_CODE_VIDEO);
            }
        } else if (itemId == R.id.btn_file) {
            // Any MIME type, limited to content that can be opened as a stream.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CODE_FILE);
        }
    }

    /**
     * Hold to record, release to hand the recording on; a recording under a second is dropped.
     */
    @Override
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!hasPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_VOICE)) {
                    return false;
                }
                // Named from Utils.getPictureName plus .mp3 in the SDK's voice directory; mkdirs
                // makes sure the directory exists before the recorder opens the file.
                voiceFile = new File(PathUtil.getInstance().getVoicePath(), Utils.getPictureName() + ".mp3");
                voiceFile.getParentFile().mkdirs();
                recorder = new MP3Recorder(voiceFile, new Handler());
                try {
                    recorder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Cleared so the following ACTION_UP sees no recording and returns false.
                    recorder = null;
                    return false;
                }
                voiceStartTime = SystemClock.elapsedRealtime();
                ((TextView) v).setText(R.string.chat_release_to_send);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recorder == null) {
                    return false;
                }
                recorder.stop();
                recorder = null;
                ((TextView) v).setText(R.string.chat_press_to_speak);
                // Integer division truncates: a 1999 ms hold gives 1 second and is kept, a 999 ms
                // hold gives 0 and is dropped.
                int seconds = (int) ((SystemClock.elapsedRealtime() - voiceStartTime) / 1000);
                // A cancelled gesture always discards the file; the too-short notice shows only
                // under one second, whether the gesture was cancelled or released.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || seconds < 1) {
                    voiceFile.delete();
                    if (seconds < 1) {
                        Toast.makeText(getActivity(), R.string.chat_voice_too_short, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Stored before the hand-off so the host can read it with getVoiceTimeLength
                    // when it sends the voice message.
                    voiceTimeLength = seconds;
                    fragementCallback.toMakePicture(voiceFile.getAbsolutePath(), null, ENDOTYPE.VOICE);
                }
                return true;
            default:
                // Moves during a recording are claimed so the rest of the gesture keeps coming to
                // this view.
                return recorder != null;
        }
    }

    private boolean hasPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // asked through the activity, which answers these codes
        ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
        return false;
    }

    private File newMediaFile(String type, String extension) {
        // App-specific external directory for the type; it is null when external storage is
        // unavailable, hence the fallback to internal files.
        File dir = getActivity().getExternalFilesDir(type);
        if (dir == null) {
            dir = getActivity().getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, Utils.getPictureName() + extension);
    }

    private void startCapture(String action, File output, int requestCode) {
        // The authority is the package name plus .fileprovider, which must match a provider
        // declared for the app; the write grant lets the camera app write to the file.
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", output);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and captures leave nothing to hand on.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_LOCAL:
                handOn(pathOf(data), ENDOTYPE.PHOTO);
                break;
            case REQUEST_CODE_CAMERA:
                // Prefers the file the camera wrote and falls back to a URI in the result only if
                // that file isn't there.
                handOn(photoFile.exists() ? photoFile.getAbsolutePath() : pathOf(data), ENDOTYPE.PHOTO);
                break;
            case REQUEST_CODE_VIDEO:
                String videoPath = videoFile.exists() ? videoFile.getAbsolutePath() : pathOf(data);
                if (!StringUtils.isEmpty(videoPath)) {
                    // Read before the hand-off so getVideoLength and getThumbPath describe this
                    // video; with an empty path this is skipped and handOn shows the notice.
                    readVideo(videoPath);
                }
                handOn(videoPath, ENDOTYPE.VIDEO);
                break;
            case REQUEST_CODE_FILE:
                handOn(pathOf(data), ENDOTYPE.FILE);
                break;
        }
    }

    private String pathOf(Intent data) {
        // No result data or no URI gives null, which handOn rejects.
        if (data == null || data.getData() == null) {
            return null;
        }
        // Two resolvers are tried in turn; the second runs only when the first yields an empty
        // path.
        String path = Utils.getRealFilePath(getActivity(), data.getData());
        if (StringUtils.isEmpty(path)) {
            path = ContentUriUtil.getPath(getActivity(), data.getData());
        }
        return path;
    }

    private void handOn(String path, ENDOTYPE type) {
        // An empty path, or a path whose file doesn't exist, gets a notice that the file can't be
        // encrypted, and the host is not called.
        if (StringUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(getActivity(), "此文件不能加密", Toast.LENGTH_SHORT).show();
            return;
        }
        fragementCallback.toMakePicture(path, null, type);
    }

    /**
     * Length (seconds) and thumbnail of a video, kept for sendVideoMessage.
     */
    private void readVideo(String path) {
        // Reset first so a failed read doesn't leave the previous video's values behind.
        videoLength = 0;
        thumbPath = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // The duration comes in milliseconds, so "12500" becomes 12 seconds.
                videoLength = (int) (Long.parseLong(duration) / 1000);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "no video metadata: " + e);
        }
        // Released in its own try so a failure there doesn't undo values already read.
        try {
            retriever.release();
        } catch (Exception e) {
            Log.d(TAG, "release: " + e);
        }
        // The thumbnail is written as a JPEG at quality 90 into a new pictures file; thumbPath
        // stays empty if no frame was found or writing failed.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            File thumbFile = newMediaFile(Environment.DIRECTORY_PICTURES, ".jpg");
            try (FileOutputStream out = new FileOutputStream(thumbFile)) {
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
                thumbPath = thumbFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getVoiceTimeLength() {
        return voiceTimeLength;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getVideoLength() {
        return videoLength;
    }

    // ---------------- sending ----------------

    public void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    /**
     * A signed text: the receiver checks the signature when it opens it.
     */
    public void sendTextSignMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        // The isSing attribute marks the message as signed; the text itself is sent unchanged.
        message.setAttribute("isSing", true);
        sendMessage(message);
    }

    public void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));
    }

    public void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    public void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
    }

    public void sendFileMessage(String filePath) {
        sendMessage(EMMessage.createFileSendMessage(filePath, toChatUsername));
    }

    /**
     * An encrypted file (.me) goes as a file message.
     */
    public void sendEncodeMessage(String path) {
        sendFileMessage(path);
    }

    private void sendMessage(final EMMessage message) {
        // The burn setting is read at send time: "1" turns it on, and any other value, or none,
        // turns it off.
        boolean isDestroy = "1".equals(SharedPreferenceUtil.getSahrePreference(getActivity(), "isDestroy"));
        message.setAttribute("isDestroy", isDestroy);
        if (isDestroy) {
            // Stored as the hour string from destroyHours, so a "30分钟" setting goes out as "0.5".
            message.setAttribute("destroy_time", destroyHours(SharedPreferenceUtil.getSahrePreference(getActivity(), "destroy_time")));
        }
        // the row's presenter takes this callback over once the row is shown
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // On success, the list is redrawn and the host is told.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        if (fragementCallback != null) {
                            fragementCallback.messagSendOrReceiveSuccess(message);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                // A failure only redraws the list so the row can show its state; the host is not
                // called.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The list is scrolled to the new message straight after the hand-off to the SDK; the
        // status callback redraws it again later.
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshSelectLast();
    }

    /**
     * The burn time picked in the drawer ("立刻", "30分钟", "1小时" … "24小时") in hours, the unit
     * the receiver compares with Utils.caculateTime(firstReadTime, 1).
     */
    static String destroyHours(String label) {
        // Keeps only the digits: null or "立刻" has none and gives "0"; "30分钟" gives 30, which
        // becomes 30 / 60 = "0.5"; "24小时" gives "24.0".
        String digits = label == null ? "" : label.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return "0";
        }
        float amount = Float.parseFloat(digits);
        // Float formatting always adds a decimal, so whole hours come out as "1.0", not "1".
        return String.valueOf(label.contains("分钟") ? amount / 60 : amount);
    }

    // ---------------- incoming ----------------

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // Only this conversation's messages count. Each matching message triggers its own
            // scroll and its own host call.
            if (toChatUsername.equals(message.conversationId())) {
                refreshSelectLast();
                if (fragementCallback != null) {
                    fragementCallback.messagSendOrReceiveSuccess(message);
                }
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        // Read receipts, deliveries, recalls and changes only redraw the list, without moving it.
        refresh();
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        refresh();
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        refresh();
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        refresh();
    }

    // ---------------- permission notices ----------------

    public void toRequestLocationMySelfePermisson() {
        // Both notices use the same popup, whose settings button opens this app's system details
        // page.
        showPermissionNotice("权限申请：在设置-应用-隐客-权限中开启定位权限，以正常使用定位功能");
    }

    public void toRequestCameraMySelfePermisson() {
        showPermissionNotice("权限申请：在设置-应用-隐客-权限中开启相机权限，以正常使用拍摄功能");
    }

    private void showPermissionNotice(String text) {
        // The popup fills the screen and is shown over rootView.
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity());
        dialogPopupWindow.setText(text).setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
            }
        }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI points the settings screen at this app.
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(intent);
            }
        });
        dialogPopupWindow.show(rootView);
    }
}
