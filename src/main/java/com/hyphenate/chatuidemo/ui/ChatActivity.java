/*
 * Hosts the chat fragment and connects its callbacks to an encrypt-and-wrap or unwrap-and-decode
 * pipeline run by EncryptionUtil and FileRunable. Outgoing content goes from toMakePicture to
 * EncryptionUtil.startToCheckFile or the code popup, then to setResult with iswrap true, then to
 * the FINISH_WRITE_END branch of fileHandler, which calls chatFragment.sendEncodeMessage. Incoming
 * content arrives through toDecode, toDecodeText or the download broadcast and ends in
 * FINISH_DECODE, and setResult with iswrap false then opens DecodeResultActivity. Finished file
 * messages are reported to a server through volleyUtil, and its reply sets the "cansend"
 * preference. That preference decides whether a level-0 account may send non-text content. The
 * static endotype fields here and in FileRunable carry the content type between these steps.
 */
package com.hyphenate.chatuidemo.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.ui.activity.DecodeResultActivity;
import cn.renrevik.easyencryption.ui.activity.MainActivity;
import cn.renrevik.easyencryption.ui.activity.SearchInfoActivity;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment.ENDOTYPE;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.util.EncryptionUtil;
import cn.renrevik.easyencryption.util.FileRunable;
import cn.renrevik.easyencryption.util.GSonUtil;
import cn.renrevik.easyencryption.util.SharedPreferenceUtil;
import cn.renrevik.easyencryption.util.StatusBarUtil;
import cn.renrevik.easyencryption.util.Utils;
import cn.renrevik.easyencryption.util.VolleyUtil;

import com.baidu.mobstat.StatService;
import com.android.volley.VolleyError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chatuidemo.db.EncodeFileDao;
import com.hyphenate.chatuidemo.db.FriendDao;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.util.EasyUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements EaseChatFragment.FragementCallback, CodePopupWindow.CodeCallback, VolleyUtil.NetWorkCallback {

    protected static final String TAG = "ChatActivity";
    /**
     * Created and added in onCreate. It sends the wrapped file, handles back presses and runs the
     * location permission prompt.
     */
    private EaseChatFragment chatFragment;
    public String toChatUsername;
    /**
     * Static handle to the live chat screen, set in onCreate and cleared in onDestroy.
     */
    public static ChatActivity activityInstance;
    private CodePopupWindow codePopupWindow;
    private VolleyUtil volleyUtil;
    /**
     * Set to true only by MsgBroadcastReceiver, so that FINISH_DECODE reports the downloaded
     * message exactly once; the handler clears it after each decode.
     */
    private boolean isdownloadToDecode;
    /**
     * Loading dialog handed to EncryptionUtil together with fileHandler. Each fileHandler branch
     * dismisses it if it is still showing.
     */
    LoadingDialog dialog = null;
    /**
     * Popup anchor inflated separately with a null parent, so it is not the view tree installed by
     * setContentView.
     */
    private View rootView;
    /**
     * Message looked up by the broadcast receiver and reported once its download has been decoded.
     */
    private EMMessage emMessage;

    /**
     * Matches userName against each friend's phone from FriendDao. On a match it fills a UserInfo
     * with the nickname and uses the phone as both icon and telephone, then opens
     * SearchInfoActivity for result with request code 200. If no friend matches, nothing starts.
     */
    @Override
    public void startActivity(String userName) {
        Intent intent = new Intent(this, SearchInfoActivity.class);
        Bundle bundle = new Bundle();
        UserInfo userInfo = new UserInfo();
        List<IMFriendInfo> infos = FriendDao.getFriendList();
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getPhone().equals(userName)) {
                userInfo.setAccountNickname(infos.get(i).getNickName());
                userInfo.setAccountIcon(userName);
                userInfo.setAccountTelephone(userName);
                bundle.putSerializable("info", userInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            }
        }
    }

    /**
     * A null path means a text message. Otherwise the file extension picks the content type, for
     * example "clip.mp4" gives VIDEO, "note.wav" gives VOICE and "doc.pdf" falls through to FILE.
     */
    @Override
    public void toMakePicture(String path, final String text) {
        Log.d(TAG, "toMakePicture path=" + path);
        Log.d(TAG, "toMakePicture text=" + text);
        if (path != null) {
            encodeFilePath = path;
            String lastName = Utils.getExtensionName(encodeFilePath);
            Log.d(TAG, "toMakePicture lastName=" + lastName);
            if (lastName.equals("png") || lastName.equals("jpeg") || lastName.equals("jpg")) {
                endotype = ENDOTYPE.PHOTO;
            } else if (lastName.equals("mp4")) {
                endotype = ENDOTYPE.VIDEO;
            } else if (lastName.equals("amr") || lastName.equals("mp3") || lastName.equals("wav")) {
                endotype = ENDOTYPE.VOICE;
            } else {
                endotype = ENDOTYPE.FILE;
            }
            // The check runs outside this method and reports back only through fileHandler
            // messages, using the dialog and popup passed in here.
            EncryptionUtil.startToCheckFile(this, rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0);
        } else {
            // Text has no file, so a marker string stands in the path slot and endotype is set to
            // TEXT. setResult later reads endotype to choose the text branch.
            encodeFilePath = "text";
            endotype = ENDOTYPE.TEXT;
            // Shows the code popup in wrap mode after a 500 ms delay instead of right away.
            fileHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codePopupWindow.show(rootView, text, true);
                }
            }, 500);
        }
    }

    /**
     * Keeps the path so the FINISH_DECODE branch can look up the EncodeFileDao record under the
     * same key.
     */
    @Override
    public void toDecode(String path) {
        encodeFilePath = path;
        EncryptionUtil.startToCheckFile(this, rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0);
    }

    /**
     * Reports sent and downloaded file messages to the server. Text and location messages are
     * ignored, and the report is skipped when the resolved type is TEXT.
     */
    @Override
    public void messagSendOrReceiveSuccess(EMMessage message) {
        Log.d(TAG, "messagSendOrReceiveSuccess");
        if (message.getType() != EMMessage.Type.LOCATION && message.getType() != EMMessage.Type.TXT) {
            String msgReceiveorsend = "";
            String msgSendstyle = "";
            Direct msgDirect = message.direct();
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            // Plain file bodies report their own size. Any other file body, such as image, voice
            // or video, is measured by the length of its local file.
            long size = body instanceof EMNormalFileMessageBody ? ((EMNormalFileMessageBody) body).getFileSize() : new File(body.getLocalUrl()).length();
            Log.d(TAG, "file size =" + size);
            String fileSize = size + "";
            ENDOTYPE endotype1;
            // Sent messages use this activity's endotype, set by toMakePicture. Received ones use
            // FileRunable.endotype, set during decoding. Direction is encoded as "0" for send and
            // "1" for receive.
            if (msgDirect == Direct.SEND) {
                msgReceiveorsend = "0";
                endotype1 = endotype;
            } else {
                msgReceiveorsend = "1";
                endotype1 = FileRunable.endotype;
            }
            Log.d(TAG, "endotype1 =" + endotype1);
            // A missing type is reported as a generic FILE, so the switch below always has a
            // value.
            if (endotype1 == null) {
                endotype1 = ENDOTYPE.FILE;
            }
            Log.d(TAG, "endotype2 =" + endotype1);
            // Server type codes are TEXT 0, VOICE 1, PHOTO 2, VIDEO 3 and FILE 4. Any other enum
            // value, such as CARMERA, leaves msgSendstyle empty.
            switch (endotype1) {
                case TEXT:
                    msgSendstyle = "0";
                    break;
                case VOICE:
                    msgSendstyle = "1";
                    break;
                case PHOTO:
                    msgSendstyle = "2";
                    break;
                case VIDEO:
                    msgSendstyle = "3";
                    break;
                case FILE:
                    msgSendstyle = "4";
                    break;
            }
            // Form-style query string built from the current user. For example, a received
            // 2048-byte video gives msgTypes=3, msgReceiveorsend=1 and msgSize=2048, with id and
            // userid both set to the user's id.
            String params = new StringBuilder().append("id=" + BaseApplication.curUser.getId()).append("&msgTypes=" + msgSendstyle).append("&msgSendstyle=0")
                    .append("&msgReceiveorsend=" + msgReceiveorsend)
                    .append("&msgSize=" + fileSize).append("&userid=" + BaseApplication.curUser.getId())
                    .append("&telephone=" + BaseApplication.curUser.getAccountTelephone()).toString();
            // The reply to this request comes back through onResponse, which updates the "cansend"
            // gate.
            if (endotype1 != ENDOTYPE.TEXT) {
                volleyUtil.getFromService(params, "http://api.example/appMsgs/saveAccountFlow", null, this, false, false);
            }
        }
    }

    /**
     * Asks for confirmation before resending. The cancel button only closes the dialog, and the
     * confirm button runs the same send gate used for new messages.
     */
    @Override
    public void onResendClick(final EMMessage message, final EaseChatRow.EaseChatRowPresenterCallback mEaseChatRowPresenterCallback) {
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true, ChatActivity.this, ChatActivity.this);
        dialogPopupWindow.setText("确认重发该信息？").setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
            }
        }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
                // A resend goes ahead for a VIP level above 0, for any text message, or for a
                // level-0 account whose "cansend" preference is not "-100". Resetting the status
                // to CREATE before handing the message to the row callback makes it go through
                // sending again.
                if (BaseApplication.curUser.getAccountViplevel() > 0 || message.getType() == EMMessage.Type.TXT
                        || (BaseApplication.curUser.getAccountViplevel() == 0 && !SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100"))) {
                    message.setStatus(EMMessage.Status.CREATE);
                    mEaseChatRowPresenterCallback.handleMsg(message);
                }

                // For a non-text message from a level-0 account whose "cansend" is "-100", the
                // resend is skipped and an upgrade prompt with a single confirm button is shown.
                if (message.getType() != EMMessage.Type.TXT && BaseApplication.curUser.getAccountViplevel() == 0 && SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100")) {
                    final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(ChatActivity.this).inflate(R.layout.dialog_pick_layout, null), LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, true, ChatActivity.this, ChatActivity.this);
                    dialogPopupWindow.setText(getString(R.string.to_inprove_level)).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogPopupWindow.dismiss();
                        }
                    }).show(rootView);
                }
            }
        }).show(rootView);
    }

    /**
     * Marks the decode as text in FileRunable, so that setResult and messagSendOrReceiveSuccess
     * take their text branches. It then opens the popup in unwrap mode (false) with the code.
     */
    @Override
    public void toDecodeText(String code) {
        FileRunable.endotype = ENDOTYPE.TEXT;
        codePopupWindow.setTopLevelText(true);
        codePopupWindow.show(rootView, code, false);
    }


    /**
     * Broadcast action for a finished download. It is registered in onCreate and handled by
     * MsgBroadcastReceiver.
     */
    public static final String DOWNLOAD_MSG_SUCEESS = "chengyi.mm.download.success";
    private MsgBroadcastReceiver msgBroadcastReceiver = new MsgBroadcastReceiver();

    /**
     * 加密文件
     */
    private String encodeFilePath;
    /**
     * Holds the text most recently passed to startToMakeImageByText.
     */
    private String encodeBack;
    private String henchengFilePath;
    /**
     * Message codes posted to fileHandler. The handler acts on FINISH_WRITE_END, IS_ENCODE_IMAGE
     * and FINISH_DECODE.
     */
    public static int FINISH_WRITE_HEAD = 0;
    public static int FINISH_WRITE_END = 1;
    public static int IS_ENCODE_IMAGE = 2;
    public static int FINISH_DECODE = 3;
    /**
     * Static type of the content being sent. toMakePicture writes it, and fileHandler, setResult
     * and messagSendOrReceiveSuccess read it.
     */
    public static ENDOTYPE endotype;

    /**
     * Built on the thread that constructs the activity, so its branches run there and can touch
     * views. It returns at once after onDestroy has set codePopupWindow to null.
     */
    private Handler fileHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.d(TAG, "fileHandler handleMessage");
            super.handleMessage(msg);
            if (codePopupWindow == null) {
                return;
            }
            // The wrapped output path is read from EncryptionUtil.henchengFilePath rather than
            // from a field of this class.
            if (msg.what == FINISH_WRITE_END) {   //加密成功
                Log.d(TAG, "fileHandler FINISH_WRITE_END ");
                Log.d(TAG, "henchengFilePath = " + EncryptionUtil.henchengFilePath);
                Toast.makeText(ChatActivity.this, "文件加密成功", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Sends the wrapped file under the same gate as resends: a VIP level above 0, a
                // text payload, or a level-0 account whose "cansend" is not "-100".
                if ((BaseApplication.curUser.getAccountViplevel() > 0 || endotype == ENDOTYPE.TEXT) || (BaseApplication.curUser.getAccountViplevel() == 0 && !SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100"))) {
                    chatFragment.sendEncodeMessage(EncryptionUtil.henchengFilePath);
                }

                // A blocked level-0 non-text send gets the upgrade prompt instead. In that case
                // the encrypted file is produced but never sent.
                if (endotype != ENDOTYPE.TEXT && BaseApplication.curUser.getAccountViplevel() == 0 && SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100")) {
                    final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(ChatActivity.this).inflate(R.layout.dialog_pick_layout, null), LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, true, ChatActivity.this, ChatActivity.this);
                    dialogPopupWindow.setText(getString(R.string.to_inprove_level)).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogPopupWindow.dismiss();
                        }
                    }).show(rootView);
                }
            } else if (msg.what == IS_ENCODE_IMAGE) {
                // Opens the code popup in wrap mode (true) with the fixed prompt text, after
                // closing the loading dialog.
                Log.d(TAG, "fileHandler IS_ENCODE_IMAGE ");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                codePopupWindow.show(rootView, "你好我是一个伪装图片", true);
            } else if (msg.what == FINISH_DECODE) {
                Log.d(TAG, "fileHandler FINISH_DECODE ");
                // Only the download path sets isdownloadToDecode, so a manual decode is not
                // reported as received traffic.
                if (isdownloadToDecode && emMessage != null) {
                    messagSendOrReceiveSuccess(emMessage);
                }
                isdownloadToDecode = false;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The password recovered by FileRunable must reach the popup before it is shown.
                codePopupWindow.setPassWord(FileRunable.passWord);
                if (FileRunable.endotype == ENDOTYPE.TEXT) {
                    Log.d(TAG, "fileHandler FINISH_DECODE  TEXT");
                    // Decoded text goes straight to the popup from FileRunable.enCodeBack. It
                    // bypasses the VIP gate used for files below.
                    codePopupWindow.show(rootView, FileRunable.enCodeBack, false);
                } else {
                    Log.d(TAG, "fileHandler FINISH_DECODE  File");
                    // Finds an earlier decode record for this path. If the decoded file is gone
                    // from disk, the record is deleted.
                    EncodeFileInfo encodeFileInfo = EncodeFileDao.isDecoded(encodeFilePath);
                    Log.d(TAG, "encodeFileInfo =" + encodeFileInfo);
                    boolean isFileExist = false;
                    if (encodeFileInfo != null) {
                        isFileExist = new File(encodeFileInfo.getDecodePath()).exists();
                        if (!isFileExist) {
                            EncodeFileDao.deleteFile(encodeFilePath);
                        }
                    }
                    Log.d(TAG, "isFileExist =" + isFileExist);
                    // The popup opens for a VIP level above 0, for a level-0 account not blocked
                    // by "cansend", or when the record's isLock is "2". Otherwise a blocked
                    // level-0 account gets the upgrade prompt.
                    if ((BaseApplication.curUser.getAccountViplevel() > 0 || (BaseApplication.curUser.getAccountViplevel() == 0 && !SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100"))) || (encodeFileInfo != null&&encodeFileInfo.getIsLock().equals("2"))) {
                        codePopupWindow.show(rootView, "你好我是一个伪装图片", false);
                    } else if (BaseApplication.curUser.getAccountViplevel() == 0 && SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100")) {
                        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(ChatActivity.this).inflate(R.layout.dialog_pick_layout, null), LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, true, ChatActivity.this, ChatActivity.this);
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
    };

    /**
     * Builds volleyUtil, the popup and the dialog before adding the fragment, because fragment
     * callbacks use them. The launching intent must carry extras, because the "userId" lookup
     * reads them directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The emoji flag on the input menu is static, so it is reset here and again in onDestroy.
        EaseChatPrimaryMenu.isEmojiconText = false;
        volleyUtil = new VolleyUtil(ChatActivity.this, ChatActivity.this);
        setContentView(R.layout.em_activity_chat);
        // Inflated a second time to serve only as the anchor view for popups.
        rootView = LayoutInflater.from(this).inflate(R.layout.em_activity_chat, null);
        codePopupWindow = new CodePopupWindow(LayoutInflater.from(ChatActivity.this).inflate(R.layout.float_window, null), RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT, true, ChatActivity.this, ChatActivity.this, ChatActivity.this);
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在加密文件...");
        dialog.setCanceledOnTouchOutside(false);
        activityInstance = ChatActivity.this;
        //聊天人或群id
        toChatUsername = getIntent().getExtras().getString("userId");
        Log.d(TAG, "toChatUsername =" + toChatUsername);
        chatFragment = new ChatFragment();
        chatFragment.setFragementCallback(this);
        //传入参数
        chatFragment.setArguments(getIntent().getExtras());
        /**获取聊天界面*/
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DOWNLOAD_MSG_SUCEESS);
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        registerReceiver(msgBroadcastReceiver, intentFilter);
        StatusBarUtil.setColor(this, Color.parseColor("#393a3f"), 0);
    }


    /**
     * On API 23 and later, checks the microphone permission 200 ms after start. If it is not
     * granted, it requests it with code 100, and a denial then leads to
     * toRequestVoiceMySelfePermisson through onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= 23) {
            fileHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    fileHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int permissionCheck = ContextCompat.checkSelfPermission(ChatActivity.this,
                                    Manifest.permission.RECORD_AUDIO);

                            if ((permissionCheck != PackageManager.PERMISSION_GRANTED)) {
                                Log.d(TAG, "is not GRANTED");
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                            } else {
                                Log.d(TAG, "is  GRANTED");
                            }
                        }
                    });

                }
            }, 200);
        }
    }

    /**
     * Shown after the microphone permission is denied. Cancel closes the chat screen, and "设置"
     * opens this app's system details page so the permission can be granted by hand.
     */
    private void toRequestVoiceMySelfePermisson() {
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow.setText("权限申请：在设置-应用-微信-权限中开启麦克风权限，以正常使用语音功能")
                .setNegativeBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                        finish();
                    }
                })
                .setPositiveBtn("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Log.d(TAG, "getPackageName(): " + getPackageName());
                        // A package URI built from this app's own package name points the settings
                        // page at this app.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });

        dialogPopupWindow.show(rootView);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // 自动记录页面被访问
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止记录页面被访问
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Drops delayed permission checks and pending pipeline messages. Any message that still
        // arrives is stopped by the null popup check in fileHandler.
        fileHandler.removeCallbacksAndMessages(null);
        codePopupWindow = null;
        EaseChatPrimaryMenu.isEmojiconText = false;
        activityInstance = null;
        unregisterReceiver(msgBroadcastReceiver);
    }

    /**
     * Only one chat screen may exist. An intent for another userId finishes this screen and
     * restarts it with that intent, while the same userId only passes the intent to super.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    /**
     * The fragment handles the back press first. If this is the only activity in the task,
     * MainActivity is opened with type "login" so the app does not close to nothing.
     */
    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
        if (EasyUtils.isSingleActivity(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("type", "login");
            startActivity(intent);
        }
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    /**
     * Only the first result is checked. A denial of code 100 (microphone) shows the settings
     * prompt, and a denial of code 200 is passed to the fragment's location prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.d(TAG, "requestCode=" + requestCode);
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 100) {
                    toRequestVoiceMySelfePermisson();
                } else if (requestCode == 200) {
                    if (chatFragment != null) {
                        chatFragment.toRequestLocationMySelfePermisson();
                    }
                }
            }
        }
    }

    /**
     * Acts only on network replies. A resultObj of "0" sets the user's VIP level to 0, saves the
     * user as JSON under UserInfo.localStorageKey and sets "cansend" to "-100", which blocks
     * level-0 non-text sends. Any other value sets "100". A JSON error leaves the preference
     * unchanged.
     */
    @Override
    public void onResponse(JSONObject response, boolean isNetwork, String data) {
        if (isNetwork) {
            try {
                Log.d(TAG, "resultObj =" + response.getString("resultObj"));
                if (!response.getString("resultObj").equals("0")) {
                    Log.d(TAG, "not over ");
                    SharedPreferenceUtil.setSharedPreference(this, "cansend", "100");
                } else {
                    Log.d(TAG, "over ");
                    BaseApplication.curUser.setAccountViplevel(0);
                    SharedPreferenceUtil.setSharedPreference(this, UserInfo.localStorageKey, GSonUtil.createGSon().toJson(BaseApplication.curUser));
                    SharedPreferenceUtil.setSharedPreference(this, "cansend", "-100");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Request failures change no state, so "cansend" keeps its previous value.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * With iswrap true, text is wrapped from the given string and files from
     * EncryptionUtil.edFilePath, and either result returns as FINISH_WRITE_END. With iswrap false,
     * DecodeResultActivity opens with FileRunable.decodePath and a type code. These codes (TEXT 0,
     * CARMERA 1, PHOTO 2, VIDEO 3, FILE 4, VOICE 5) differ from the server codes used in
     * messagSendOrReceiveSuccess.
     */
    @Override
    public void setResult(String text, boolean iswrap, String password) {
        Log.d(TAG, "setResult");
        if (iswrap) {
            if (endotype == ENDOTYPE.TEXT) {
                encodeBack = text;
                EncryptionUtil.startToMakeImageByText(password, ChatActivity.this, encodeBack, fileHandler, dialog);
            } else {
                EncryptionUtil.startToMakeImage(password, ChatActivity.this, EncryptionUtil.edFilePath, fileHandler, dialog);
            }
        } else {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, DecodeResultActivity.class);
            bundle.putString("path", FileRunable.decodePath);
            switch (FileRunable.endotype) {
                case PHOTO:
                    bundle.putInt("type", 2);
                    break;
                case VIDEO:
                    bundle.putInt("type", 3);
                    break;
                case CARMERA:
                    bundle.putInt("type", 1);
                    break;
                case FILE:
                    bundle.putInt("type", 4);
                    break;
                case TEXT:
                    bundle.putString("text", text);
                    bundle.putInt("type", 0);
                    break;
                case VOICE:
                    bundle.putInt("type", 5);
                    break;
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Turns a download-finished broadcast into a decode. The message is looked up again by its id,
     * and a file body's local path is passed to toDecode with isdownloadToDecode set.
     */
    public class MsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            EMMessage received = intent.getParcelableExtra("msg");
            // Cleared first so that a broadcast with no usable message cannot leave an older
            // message to be reported on the next FINISH_DECODE.
            emMessage = null;
            if (received != null && received.getMsgId() != null) {
                emMessage = EMClient.getInstance().chatManager().getMessage(received.getMsgId());
            }
            if (emMessage != null && emMessage.getBody() instanceof EMFileMessageBody) {
                EMFileMessageBody fileMsgBody = (EMFileMessageBody) emMessage.getBody();
                isdownloadToDecode = true;
                toDecode(fileMsgBody.getLocalUrl());
            } else {
                Log.d(TAG, "emMessage ==null");
            }
        }
    }
}
