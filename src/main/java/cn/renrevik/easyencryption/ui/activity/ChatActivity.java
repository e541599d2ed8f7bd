/*
 * Hosts one chat conversation in a ChatFragment and carries out the fragment's requests to
 * encrypt, decrypt, sign and verify messages, plus a side drawer of user settings. A request from
 * the fragment (toMakePicture, toDecode, toDecodeText) opens the password popup. The popup answers
 * through setResult, which either sends at once or starts a CodeTask. CodeTask runs EncodeUtil off
 * the main thread and reports through fileHandler, which sends the encrypted file or opens
 * DecodeResultActivity for request 300; onActivityResult then applies the burn-after-read
 * attributes. The steps share mutable fields (static encodeFilePath and endotype, emMessage,
 * password, EncryptionUtil's static paths), so only one encrypt or decrypt flow can be in progress
 * at a time. A traffic report through VolleyUtil stores the "cansend" preference, which decides
 * whether a user with VIP level 0 may send or decrypt files.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.easeui.widget.EaseChatPrimaryMenu;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.ui.fragment.ChatFragment;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.dialog.RenameDialog;
import cn.renrevik.easyencryption.ui.widgets.myview.CircleNetworkImage;
import cn.renrevik.easyencryption.ui.widgets.myview.MyNavigationView;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.EaseCommonUtils;
import cn.renrevik.easyencryption.utils.EncryptionUtil;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StatusBarUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.example.cmaketest.EncodeUtil;
import com.android.volley.VolleyError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the fragment's chat callback, the popup's result callback, the network callback for
 * traffic reports and the click listener for the drawer header; every entry point reads or writes
 * the shared fields declared below.
 */
public class ChatActivity extends BaseActivity implements ChatFragment.FragementCallback, CodePopupWindow.CodeCallback, VolleyUtil.NetWorkCallback, View.OnClickListener {
    protected static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Set to the instance built most recently in createContentView, so other classes can reach the
     * open chat screen.
     */
    public static ChatActivity activityInstance;
    private ChatFragment chatFragment;
    private CodePopupWindow codePopupWindow;
    private View contentView;
    /**
     * Username of the chat partner, taken from the ChatInfo JSON passed in the launching intent.
     */
    public String toChatUsername;
    LoadingDialog dialog = null;
    /**
     * Path of the file being encrypted or decrypted, shared with other classes through the static
     * field. Text encryption sets it to the marker "text" and text decryption sets it to empty;
     * onActivityResult and toUpdateMessage delete the file here whenever it is non-empty.
     */
    public static String encodeFilePath;
    /**
     * Message codes for fileHandler. CodeTask posts FINISH_WRITE_END, FINISH_DECODE,
     * IS_IOEXCEPTION and IS_ERROR_PASSWORD, and EncryptionUtil receives the handler as well, so it
     * can post these codes too.
     */
    public static int FINISH_WRITE_HEAD = 0;
    public static int FINISH_WRITE_END = 1;
    public static int IS_ENCODE_IMAGE = 2;
    public static int FINISH_DECODE = 3;
    public static int IS_IOEXCEPTION = 4;
    public static int IS_ERROR_PASSWORD = 5;
    public static int IS_OVER_TIME_ENCODE_FILE = 6;
    private EMConversation curConversation;
    private MsgBroadcastReceiver msgBroadcastReceiver = new MsgBroadcastReceiver();
    /**
     * Kind of content this user is sending. messagSendOrReceiveSuccess reads it for outgoing
     * messages; incoming messages use EncryptionUtil.endotype instead.
     */
    public static HomeFragment.ENDOTYPE endotype;
    /**
     * Message currently being decrypted. toDecode (only after its permission gate), toDecodeText
     * and the broadcast receiver set it; setResult, fileHandler and onActivityResult read its
     * attributes.
     */
    private EMMessage emMessage;
    /**
     * Set true only by toDecodeText when the ordinary password popup is used. setResult then shows
     * the popup's text directly instead of decrypting a file, and resets the flag.
     */
    boolean isTopLevelDecode;
    /**
     * Plain text the user typed for text encryption. It is sent as is when no password was given,
     * and it is the input to the signature string in CodeTask.
     */
    private String endcodeText;
    /**
     * Holds the popup's encrypted text, the signed string built by CodeTask, or the received code
     * waiting to be verified, depending on which flow is running.
     */
    private String encodeBack;
    /**
     * Result of reading a signed string. An empty result makes CodeTask report the message as
     * forged instead of showing it.
     */
    private String decodeBack;
    /**
     * File extension recovered from an encrypted attachment's name in setResult. CodeTask
     * TYPE_DECODE appends it to the decrypted output path.
     */
    String lastName;
    /**
     * Output path of the last file encryption; CodeTask also copies it into
     * EncryptionUtil.henchengFilePath, which is what fileHandler sends.
     */
    private String henchengFilePath;
    private RenameDialog renameDialog;
    /**
     * Password from the popup. It becomes the EncodeUtil key for file work and is passed on to
     * DecodeResultActivity.
     */
    String password;
    /**
     * Written in CodeTask.doInBackground and read in onPostExecute; AsyncTask runs onPostExecute
     * after doInBackground returns, so the read sees the final value.
     */
    boolean isEncodeSuccess;
    private View rootView;
    private MyNavigationView navigationView;
    private VolleyUtil volleyUtil;
    /**
     * Set by MsgBroadcastReceiver so that the next FINISH_DECODE reports the downloaded file to
     * the traffic service; fileHandler clears it after that message.
     */
    private boolean isdownloadToDecode;

    /**
     * Builds the screen in a fixed order. The intent extras must hold a "chatInfo" JSON string,
     * because toChatUsername and the conversation come from it before anything else. The fragment
     * receives the same extras, and the receiver registered here is unregistered in onDestroy.
     */
    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_chat, parent);
        activityInstance = this;
        chatFragment = new ChatFragment();
        Bundle bundle = getIntent().getExtras();
        ChatInfo chatInfo = GSonUtil.createGSon().fromJson(bundle.getString("chatInfo"), ChatInfo.class);
        toChatUsername = chatInfo.getToChatUsername();
        Log.d(TAG, "toChatUsername =" + toChatUsername);
        Log.d(TAG, "chatInfo =" + chatInfo);
        // 获取当前conversation对象
        curConversation = EMClient.getInstance().chatManager().getConversation(chatInfo.getToChatUsername(), EaseCommonUtils.getConversationType(chatInfo.getChatType()), true);
        chatFragment.setArguments(getIntent().getExtras());
        chatFragment.setFragementCallback(this);
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        // The password popup is built once and reused for every request. onDestroy sets it to
        // null, and fileHandler ignores all messages from then on.
        codePopupWindow = new CodePopupWindow(LayoutInflater.from(this).inflate(R.layout.float_window, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this, this);
        // One loading dialog serves every task; callers set its text before each show, and
        // fileHandler dismisses it when a task reports back.
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在加密文件...");
        dialog.setCanceledOnTouchOutside(false);
        volleyUtil = new VolleyUtil(this, this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DOWNLOAD_MSG_SUCEESS);
        // Listens for DOWNLOAD_MSG_SUCEESS broadcasts. Each one carries an EMMessage under "msg",
        // whose local file is then decrypted through toDecode.
        registerReceiver(msgBroadcastReceiver, intentFilter);
        StatusBarUtil.setColor(ChatActivity.this, Color.parseColor("#153764"), 0);
        // Runs after the layout is inflated into parent, so the drawer can be found by id.
        initNavigationView();
        return contentView;
    }

    /**
     * 初始化侧滑控件
     */
    private void initNavigationView() {
        // Wires the drawer header (header view 0 holds every control) and restores three switches:
        // burn-after-read from "isDestroy", signature forwarding from "isSing", and the
        // gesture-password switch from the current account.
        navigationView = (MyNavigationView) findViewById(R.id.navigation);
        navigationView.setBackgroundColor(Color.TRANSPARENT);
        navigationView.getHeaderView(0).setBackgroundColor(Color.BLACK);
        navigationView.getHeaderView(0).setAlpha(0.7f);
        Utils.disableNavigationViewScrollbars(navigationView);
        navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.user_layout).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.acount_safe).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.vip_center).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.product_help).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.message_center).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.about).setOnClickListener(this);
        // On first run the default label is stored in preferences; otherwise the saved label is
        // shown in tv_time.
        String destroy_time = SharedPreferenceUtil.getSahrePreference(this, "destroy_time");
        if (StringUtils.isEmpty(destroy_time)) {
            destroy_time = "立即";
            SharedPreferenceUtil.setSharedPreference(this, "destroy_time", destroy_time);
        } else {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_time)).setText(destroy_time);
        }
        // A missing preference or "0" means off; any other stored value counts as on and is
        // rewritten as "1". For example a stored "true" becomes "1". The destroy-time row is shown
        // only when the switch is on.
        if (SharedPreferenceUtil.getSahrePreference(this, "isDestroy").equals("0") || StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this, "isDestroy"))) {
            //不阅后即焚
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch)).setChecked(false);
            navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.GONE);
        } else {
            //阅后即焚
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch)).setChecked(true);
            SharedPreferenceUtil.setSharedPreference(this, "isDestroy", "1");
            navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.VISIBLE);
        }

        ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (!isCheck) {
                    //不阅后即焚
                    SharedPreferenceUtil.setSharedPreference(ChatActivity.this, "isDestroy", "0");
                    navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.GONE);
                } else {
                    //阅后即焚
                    SharedPreferenceUtil.setSharedPreference(ChatActivity.this, "isDestroy", "1");
                    navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.VISIBLE);
                }
            }
        });

        // Same "0"/"1" rule for "isSing". When it is "1", CodeTask copies every signed or verified
        // string to the clipboard.
        if (SharedPreferenceUtil.getSahrePreference(this, "isSing").equals("0") || StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this, "isSing"))) {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_sing)).setChecked(false);
        } else {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_sing)).setChecked(true);
            SharedPreferenceUtil.setSharedPreference(this, "isSing", "1");

        }
        ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_sing)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (!isCheck) {
                    SharedPreferenceUtil.setSharedPreference(ChatActivity.this, "isSing", "0");

                } else {
                    SharedPreferenceUtil.setSharedPreference(ChatActivity.this, "isSing", "1");

                }
            }
        });

        // The gesture switch reflects whether the account has a password. onResume sets it again,
        // because the change itself happens in another activity.
        if (StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setChecked(false);
        } else {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setChecked(true);
        }

        ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkToShowPassword();
            }
        });

    }

    /**
     * 设置手势密码
     */
    private void checkToShowPassword() {
        // With no user or no account password it opens ForgetPasswardActivity to set one;
        // otherwise it opens the gesture lock with isToclose=1 and type "login" to turn the
        // password off.
        Log.d(TAG, "checkToShowPassword");
        if (BaseApplication.curUser == null || StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {
            Intent intent = new Intent(this, ForgetPasswardActivity.class);
            startActivity(intent);
        } else {
            //关闭手势密码
            Intent intent = new Intent(this, AliPayGestureLockActivity.class);
            intent.putExtra("isToclose", 1);
            intent.putExtra("type", "login");
            startActivity(intent);
        }
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    /**
     * Refreshes the drawer header every time the screen returns. The avatar is loaded by phone
     * number, with the icon value as the Glide signature, so a changed icon gets a new cache key
     * and is fetched again. CircleNetworkImage.isInWindow is set true here and false in onDestroy.
     */
    @Override
    protected void onResume() {

        StatService.onResume(this);
        CircleNetworkImage.isInWindow = true;
        if (BaseApplication.curUser != null) {
            //头像
            Glide.with(this).load("http://avatar-bucket.example/" + BaseApplication.curUser.getAccountTelephone()).
                    signature(new StringSignature(BaseApplication.curUser.getAccountIcon()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).
                    placeholder(R.mipmap.ease_default_avatar).into((ImageView) navigationView.getHeaderView(0).findViewById(R.id.image));
            //昵称
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.name)).setText(BaseApplication.curUser.getAccountNickname());
            //电话
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.phone_num)).setText(BaseApplication.curUser.getAccountTelephone());

            if (StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {
                ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setChecked(false);
            } else {
                ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setChecked(true);
            }
        }
        if (chatFragment != null) {
            // Lets the fragment reselect the last message after the screen returns, for example
            // from DecodeResultActivity.
            chatFragment.refreshSelectLast();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From Android M on, checks the microphone permission 200 ms after start and requests it
        // with code 100. A denial is handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            fileHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fileHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int permissionCheck = ContextCompat.checkSelfPermission(ChatActivity.this,
                                    Manifest.permission.RECORD_AUDIO);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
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
     * Request 300 is DecodeResultActivity, and it applies burn-after-read to received messages. If
     * "isDestroy" is true and "destroy_time" is empty or parses to 0, the message is marked
     * isDecodeDestroy and the encrypted file is deleted. For any other number, only the first read
     * time is recorded. Request 200 with RESULT_OK refreshes the header.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult  requestcode =" + requestCode);
        if (emMessage != null && requestCode == 300) {
            Log.d(TAG, "message from " + emMessage.getFrom());
            //判断此条消息是否是阅后即焚消息
            if (!(emMessage.getFrom().equals(BaseApplication.curUser.getAccountTelephone()))) {
                boolean isDestroy;
                try {
                    // getBooleanAttribute throws when the attribute is missing; the method then
                    // returns, which skips the request-200 branch, although this path is only
                    // reached for request 300.
                    isDestroy = emMessage.getBooleanAttribute("isDestroy");

                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return;
                }
                if (isDestroy) {
                    //阅后即焚
                    String destroy_time = "";
                    try {
                        destroy_time = emMessage.getStringAttribute("destroy_time");
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    float numStard = 0;
                    if (!(cn.renrevik.easyencryption.easeui.utils.StringUtils.isEmpty(destroy_time))) {
                        // Float.valueOf throws NumberFormatException on non-numeric text, so the
                        // attribute must hold a number. For example "0" marks the message at once,
                        // while "0.5" leads to the first-read branch.
                        numStard = Float.valueOf(destroy_time);
                    }
                    if (numStard == 0) {
                        emMessage.setAttribute("isDecodeDestroy", true);
                        curConversation.updateMessage(emMessage);
                        if (!StringUtils.isEmpty(encodeFilePath)) {
                            File file1 = new File(encodeFilePath);
                            boolean delet = file1.delete();
                            Log.d(TAG, "delet success or unsuccess?" + delet);
                        }
                        return;
                    } else {
                        // A missing "firstReadTime" makes the getter throw, and only then is the
                        // value from Utils.getPictureName stored. An existing value leaves the
                        // message unchanged.
                        try {
                            emMessage.getStringAttribute("firstReadTime");
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            //首次阅读，记录阅读时间
                            String firstReadTime = Utils.getPictureName();
                            emMessage.setAttribute("firstReadTime", firstReadTime);
                            curConversation.updateMessage(emMessage);
                            return;
                        }

                    }
                }
            }
        }
        // Request 200 comes from UserInfoActivity or SearchInfoActivity; on RESULT_OK the
        // nickname, phone and avatar are reloaded from the current user.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                if (BaseApplication.curUser != null) {
                    ((TextView) navigationView.getHeaderView(0).findViewById(R.id.name)).setText(BaseApplication.curUser.getAccountNickname());
                    ((TextView) navigationView.getHeaderView(0).findViewById(R.id.phone_num)).setText(BaseApplication.curUser.getAccountTelephone());
                    //头像
                    Glide.with(this).load("http://avatar-bucket.example/" + BaseApplication.curUser.getAccountTelephone()).
                            signature(new StringSignature(BaseApplication.curUser.getAccountIcon()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).
                            placeholder(R.mipmap.ease_default_avatar).into((ImageView) navigationView.getHeaderView(0).findViewById(R.id.image));
                }
            }
        }
    }

    /**
     * 语音设置权限设置
     */
    private void toRequestVoiceMySelfePermisson() {
        // Explains how to grant the microphone permission. Cancel closes the whole chat screen;
        // "设置" opens this app's details page in system settings, built from a "package" URI.
        DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启麦克风权限，以正常使用语音功能").setNegativeBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
                finish();
            }
        }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(TAG, "getPackageName(): " + getPackageName());
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogPopupWindow.show(contentView);
    }

    /**
     * Only the first result is checked, and only a denial acts: code 100 shows the microphone
     * dialog, 200 asks the fragment about location, 300 or 400 asks it about the camera. A granted
     * result or an empty array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "requestCode=" + requestCode);
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 100) {
                    //语音授权
                    toRequestVoiceMySelfePermisson();
                } else if (requestCode == 200) {
                    //定位授权
                    if (chatFragment != null) {
                        chatFragment.toRequestLocationMySelfePermisson();
                    }
                } else if (requestCode == 300 || requestCode == 400) {
                    //照相授权
                    if (chatFragment != null) {
                        chatFragment.toRequestCameraMySelfePermisson();
                    }
                }
            }
        }
    }

    /**
     * GO TO 查询
     *
     * @param userName EaseUI点击头像回调
     */
    @Override
    public void startActivity(String userName) {
        Log.d(TAG, "startActivity userName =" + userName);
        Intent intent = new Intent(this, SearchInfoActivity.class);
        Bundle bundle = new Bundle();
        UserInfo userInfo = new UserInfo();
        List<IMFriendInfo> imFriendInfos = DBManager.getInstance(this).queryIMFriendList();
        for (int i = 0; i < imFriendInfos.size(); i++) {
            if (imFriendInfos.get(i).getPhone().equals(userName)) {
                Log.d(TAG, "userName is isExist");
                userInfo.setAccountNickname(imFriendInfos.get(i).getNickName());
                userInfo.setAccountIcon(imFriendInfos.get(i).getIcon());
                userInfo.setAccountTelephone(userName);
                bundle.putSerializable("info", userInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
                break;
            }
        }

    }

    /**
     * 图片加密
     *
     * @param path 图片路径
     */
    @Override
    public void toMakePicture(String path, String text, ChatFragment.ENDOTYPE endotype1) {
        Log.d(TAG, "toMakePicture path=" + path);
        Log.d(TAG, "toMakePicture text=" + text);
        if (path != null) {
            codePopupWindow.setdefaultbtnVisible(View.VISIBLE);
            encodeFilePath = path;
            // This local variable shadows the field of the same name; the field is not changed
            // here.
            String lastName = Utils.getExtensionName(encodeFilePath);
            Log.d(TAG, "toMakePicture lastName=" + lastName);
            if (endotype1 == ChatFragment.ENDOTYPE.PHOTO) {
                endotype = HomeFragment.ENDOTYPE.PHOTO;
            } else if (endotype1 == ChatFragment.ENDOTYPE.VOICE) {
                endotype = HomeFragment.ENDOTYPE.VOICE;
            } else if (endotype1 == ChatFragment.ENDOTYPE.VIDEO) {
                endotype = HomeFragment.ENDOTYPE.VIDEO;
            } else if (endotype1 == ChatFragment.ENDOTYPE.FILE) {
                endotype = HomeFragment.ENDOTYPE.FILE;
            } else if (endotype1 == ChatFragment.ENDOTYPE.TEXT) {

            }
            EncryptionUtil.toEncodeFile(this, contentView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0, true);
        } else {
            endcodeText = text;
            Utils.showInputMethod(fileHandler, this, 0);
            encodeFilePath = "text";
            endotype = HomeFragment.ENDOTYPE.TEXT;
            fileHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codePopupWindow.setSignbtnVisible(View.VISIBLE);
                    codePopupWindow.setdefaultbtnVisible(View.VISIBLE);
                    codePopupWindow.show(contentView, text, true);
                }
            }, 500);
        }

    }

    /**
     * Opens the password popup for a received encrypted file. A cached decrypt record whose output
     * file has vanished is deleted first. The request continues when VIP level > 0, when level is
     * 0 and "cansend" is not "-100", or when a record exists with isLock "2". Example: level 0,
     * "cansend" = "-100" and no record gives the upgrade dialog and a return.
     */
    @Override
    public void toDecode(String path, EMMessage emMessage) {
        Log.d(TAG, "toDecode " + path);
        isTopLevelDecode = false;
        encodeFilePath = path;
        EncodeFileInfo encodeFileInfo = DBManager.getInstance(this).isEncodeFileDecoded(encodeFilePath);
        boolean isFileExist = false;
        Log.d(TAG, "encodeFileInfo =" + encodeFileInfo);
        if (encodeFileInfo != null) {
            //获取解密文件
            File file = new File(encodeFileInfo.getDecodePath());
            isFileExist = file.exists();
            if (!isFileExist) {
                DBManager.getInstance(this).deleteEncodeFile(encodeFileInfo);
            }
        }
        Log.d(TAG, "isFileExist =" + isFileExist);
        //判断是VIP用户
        if (!(BaseApplication.curUser.getAccountViplevel() > 0 || (BaseApplication.curUser.getAccountViplevel() == 0 && !SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100"))) &&
                (encodeFileInfo == null || !encodeFileInfo.getIsLock().equals("2"))) {
            Log.d(TAG, "getAccountViplevel decode =" + BaseApplication.curUser.getAccountViplevel());
            Log.d(TAG, "curUser =" + BaseApplication.curUser);
            //非vip用户弹出提示框
            if (BaseApplication.curUser.getAccountViplevel() == 0 && (SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100"))) {
                DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(ChatActivity.this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, ChatActivity.this, ChatActivity.this);
                dialogPopupWindow.setText(getString(R.string.to_inprove_level)).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPopupWindow.dismiss();
                    }
                }).show(contentView);
            }
            return;
        }
        // emMessage is assigned only after the gate, so a blocked request leaves the previous
        // message in place.
        this.emMessage = emMessage;
        encodeFilePath = path;
        EncryptionUtil.toDecodeFile(contentView, encodeFilePath, codePopupWindow);
    }

    /**
     * 消息发送接收成功后
     */
    @Override
    public void messagSendOrReceiveSuccess(EMMessage emMessage1) {
        Log.d(TAG, "messagSendOrReceiveSuccess");
        //消息发送或者接收成功后会通过这里统计数据 ,1.消息是否发送成功,2.是发送还是接收 ,3.消息类型
        if (emMessage1.getType() != EMMessage.Type.LOCATION && emMessage1.getType() != EMMessage.Type.TXT) {
            EMMessage.Direct direct = emMessage1.direct();
            HomeFragment.ENDOTYPE endotype1 = null;
            String msgReceiveorsend = "";
            String msgSendstyle = "";
            // This cast assumes every non-text, non-location body is an EMFileMessageBody.
            EMFileMessageBody emImageMessageBody = (EMFileMessageBody) emMessage1.getBody();
            long fileSize = emImageMessageBody instanceof EMNormalFileMessageBody ? ((EMNormalFileMessageBody) emImageMessageBody).getFileSize() : new File(emImageMessageBody.getLocalUrl()).length();
            Log.d(TAG, "file size =" + fileSize);
            if (direct == EMMessage.Direct.SEND) {
                msgReceiveorsend = "0";
                endotype1 = endotype;
            } else {
                msgReceiveorsend = "1";
                endotype1 = EncryptionUtil.endotype;
            }
            Log.d(TAG, "endotype1 =" + endotype1);
            if (endotype1 == null) {
                endotype1 = HomeFragment.ENDOTYPE.FILE;
            }
            Log.d(TAG, "endotype2 =" + endotype1);
            // A value without a case here, such as CARMERA, leaves msgTypes empty in the report.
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
            String params = "id="
                    + BaseApplication.curUser.getId() + "&msgTypes="
                    + msgSendstyle + "&msgSendstyle=0" + "&msgReceiveorsend=" + msgReceiveorsend + "&msgSize=" + fileSize + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
            // Only users at VIP level 0 are reported; the reply arrives in onResponse and updates
            // "cansend".
            if (endotype1 != HomeFragment.ENDOTYPE.TEXT && BaseApplication.curUser.getAccountViplevel() == 0) {
                //保存接口
                volleyUtil.getFromService(params, "http://api.example/appMsgs/saveAccountFlow", null, this, false, false);
            }
        }
    }

    /**
     * 重发时回调
     */
    @Override
    public void onResendClick(final EMMessage message, final EaseChatRow.EaseChatRowPresenterCallback easeChatRowPresenterCallback) {
        DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow.setText("确认重发该信息？").setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
            }
        }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
                if (BaseApplication.curUser.getAccountViplevel() > 0 || message.getType() == EMMessage.Type.TXT || (BaseApplication.curUser.getAccountViplevel() == 0 && !(SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100")))) {
                    message.setStatus(EMMessage.Status.CREATE);
                    easeChatRowPresenterCallback.handleMsg(message);
                }
                Log.d(TAG, "getAccountViplevel Resend =" + BaseApplication.curUser.getAccountViplevel());
                Log.d(TAG, "curUser =" + BaseApplication.curUser);
                //判断是VIP用户
                if (!(BaseApplication.curUser.getAccountViplevel() > 0) && !(message.getType() == EMMessage.Type.TXT)) {
                    if (BaseApplication.curUser.getAccountViplevel() == 0 && (SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100"))) {
                        DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(ChatActivity.this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, ChatActivity.this, ChatActivity.this);
                        dialogPopupWindow.setText(getString(R.string.to_inprove_level)).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogPopupWindow.dismiss();
                            }
                        }).show(contentView);
                    }
                }
            }
        }).show(contentView);
    }

    /**
     * 文本解密
     */
    @Override
    public void toDecodeText(String code, EMMessage emMessage) {
        encodeBack = code;
        encodeFilePath = "";
        this.emMessage = emMessage;
        Log.d(TAG, "toDecodeText code =" + code);
        if (EncodeUtil.isEncodeStr(code) && !code.startsWith("@")) {
            Log.d(TAG, "isEncodeStr");
            try {
                boolean isSing = emMessage.getBooleanAttribute("isSing");
                Log.d(TAG, "isSing =" + isSing);
                if (isSing) {
                    dialog.setText("正在解密文本...");
                    dialog.show();
                    new CodeTask().execute(TYPE_DECODE_SING);
                    return;
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            isTopLevelDecode = true;
            endotype = HomeFragment.ENDOTYPE.TEXT;
            codePopupWindow.setTopLevelText(true);
            codePopupWindow.show(contentView, code, false);
            codePopupWindow.setSkipbtnVisible(View.GONE);
        }
    }

    /**
     * Marks the message as destroyed after reading, saves it, refreshes the list and deletes the
     * encrypted file. For text decryption encodeFilePath is empty, so no file is deleted.
     */
    @Override
    public void toUpdateMessage(EMMessage emMessage) {
        Log.d(TAG, "toUpdateMessage");
        emMessage.setAttribute("isDecodeDestroy", true);
        curConversation.updateMessage(emMessage);
        if (chatFragment != null) {
            chatFragment.refresh();
        }
        if (!StringUtils.isEmpty(encodeFilePath)) {
            File file1 = new File(encodeFilePath);
            boolean delet = file1.delete();
            Log.d(TAG, "delet success or unsuccess?" + delet);
        }
    }

    /**
     * Handles the drawer header taps. Account safety opens for request 200 so the header refreshes
     * on return; the others open without a result.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_layout:
                if (BaseApplication.curUser != null) {
                    Intent intent = new Intent(this, EaseShowBigImageActivity.class);
                    intent.putExtra("objectkey", BaseApplication.curUser.getAccountTelephone());
                    intent.putExtra("icon", BaseApplication.curUser.getAccountIcon());
                    startActivity(intent);
                }
                break;
            case R.id.read_die_time:
                // The chosen label is stored verbatim as "destroy_time" and shown in tv_time.
                List<String> data = new ArrayList<>();

                data.add("立刻");
                data.add("30分钟");
                data.add("1小时");
                data.add("3小时");
                data.add("6小时");
                data.add("12小时");
                data.add("24小时");
                Utils.onSinglePickerMi(this, "请选择阅后即焚的时间", data, new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_time)).setText(item);
                        SharedPreferenceUtil.setSharedPreference(ChatActivity.this, "destroy_time", item);
                    }
                });
                break;
            case R.id.acount_safe:
                Intent intent2 = new Intent(this, UserInfoActivity.class);
                startActivityForResult(intent2, 200);
                break;
            case R.id.vip_center:
                Intent memberIntent = new Intent(this, MemberCenterActivity.class);
                startActivity(memberIntent);
                break;
            case R.id.product_help:
                Intent intent4 = new Intent(this, TextDetailActivity.class);
                startActivity(intent4);
                break;
            case R.id.message_center:
                Intent messageIntent = new Intent(this, MessageCenterActivity.class);
                startActivity(messageIntent);
                break;
            case R.id.about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
        }
    }

    /**
     * Handles the traffic-report reply. Only when is is true is resultObj read: "0" stores
     * "cansend" = "-100" (sending blocked for level-0 users), any other value stores "100". A
     * missing resultObj throws JSONException and leaves the preference unchanged.
     */
    @Override
    public void onResponse(JSONObject result, boolean is, String where) {
        if (is) {
            try {
                Log.d(TAG, "resultObj =" + result.getString("resultObj"));
                if (!(result.getString("resultObj").equals("0"))) {
                    Log.d(TAG, "not over ");
                    SharedPreferenceUtil.setSharedPreference(ChatActivity.this, "cansend", "100");
                } else {
                    Log.d(TAG, "over ");
                    SharedPreferenceUtil.setSharedPreference(ChatActivity.this, "cansend", "-100");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Errors are ignored, so "cansend" keeps its previous value.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    /**
     * Decrypts a file message received by broadcast. It sets isdownloadToDecode first, so that
     * FINISH_DECODE reports this receipt to the traffic service.
     */
    public class MsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            emMessage = intent.getParcelableExtra("msg");
            if (emMessage != null) {
                EMFileMessageBody emFileMessageBody = (EMFileMessageBody) emMessage.getBody();
                isdownloadToDecode = true;
                toDecode(emFileMessageBody.getLocalUrl(), emMessage);
            } else {
                Log.d(TAG, "emMessage ==null");
            }
        }
    }

    /**
     * The popup's callback drives three flows. isSign asks for a signer name and starts a signing
     * task. isEncode sends text or files, encrypting files that have a password. Otherwise it
     * decrypts, either showing top-level text directly or preparing and starting a file
     * decryption.
     */
    @Override
    public void setResult(String text, boolean isEncode, String password, boolean isSign) {
        Log.d(TAG, "setResult text =" + text);
        Log.d(TAG, "setResult isEncode =" + isEncode);
        Log.d(TAG, "setResult isSign =" + isSign);
        if (isSign) {
            Utils.showInputMethod(fileHandler, this, 500);
            renameDialog = new RenameDialog(this);
            renameDialog.setTitle("设置签名信息提示").setPositiveBtn(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A colon is refused because the signed text is built as name + ":" +
                    // signature in CodeTask.
                    if (renameDialog.getName().contains(":")) {
                        Toast.makeText(ChatActivity.this, "输入内容不能包含英文字符 ' : ' ", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.setText("正在加密文本...");
                        dialog.show();
                        new CodeTask().execute(TYPE_ENCODE_SING);
                        renameDialog.dismiss();
                    }
                }
            }).setCancelBtn(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    renameDialog.dismiss();
                }

            }).show();
            return;
        }
        this.password = password;
        if (isEncode) {
            //加密
            if (endotype == HomeFragment.ENDOTYPE.TEXT) {
                this.encodeBack = text;
                if (StringUtils.isEmpty(password)) {
                    EaseChatPrimaryMenu.isEmojiconText = true;
                    if (!StringUtils.isEmpty(endcodeText)) {
                        chatFragment.sendTextMessage(endcodeText);
                    }

                } else {
                    EaseChatPrimaryMenu.isEmojiconText = true;
                    if (!StringUtils.isEmpty(encodeBack)) {
                        chatFragment.sendTextMessage(encodeBack);
                    }
                }
            } else {
                //不需要加密
                if (StringUtils.isEmpty(password)) {
                    EaseChatPrimaryMenu.isEmojiconText = true;
                    switch (endotype) {
                        case VOICE:
                            chatFragment.sendVoiceMessage(encodeFilePath, chatFragment.getVoiceTimeLength());
                            break;
                        case PHOTO:
                            chatFragment.sendImageMessage(encodeFilePath);
                            break;
                        case VIDEO:
                            chatFragment.sendVideoMessage(encodeFilePath, chatFragment.getThumbPath(), chatFragment.getVideoLength());
                            break;
                        case FILE:
                            chatFragment.sendFileMessage(encodeFilePath);
                            break;
                    }
                } else {
                    // With a password the file is encrypted in the background; FINISH_WRITE_END
                    // then sends the result.
                    dialog.setText("正在加密文件...");
                    dialog.show();
                    new CodeTask().execute(TYPE_ENCODE);
                }
            }
        } else {
            //解密
            if (isTopLevelDecode) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, DecodeResultActivity.class);
                bundle.putString("path", EncryptionUtil.decodePath);
                bundle.putString("text", text);
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, 300);
                isTopLevelDecode = false;
                codePopupWindow.success();
            } else {
                // The key must be set before runDecode. Encrypted files are named encoded
                // extension + ".me" by CodeTask, so the part before the first dot decodes back to
                // the original extension.
                EncodeUtil.setPrivateKey(password);
                String[] name = ((EMFileMessageBody) emMessage.getBody()).getFileName().split("\\.");
                lastName = EncodeUtil.runDecode(name[0]);
                Log.d(TAG, "lastName =" + lastName);
                // Extensions are matched by exact string, so only the listed spellings count. For
                // example "MOV" becomes VIDEO but "mov" falls through to FILE; "text" becomes
                // TEXT.
                if (lastName.equals("png") || lastName.equals("jpeg") || lastName.equals("jpg") || lastName.equals("PNG") || lastName.equals("JPEG") || lastName.equals("JPG")) {
                    EncryptionUtil.endotype = HomeFragment.ENDOTYPE.PHOTO;
                } else if (lastName.equals("mp4") || lastName.equals("MOV") || lastName.equals("MP4")) {
                    EncryptionUtil.endotype = HomeFragment.ENDOTYPE.VIDEO;
                } else if (lastName.equals("amr") || lastName.equals("mp3") || lastName.equals("wav") || lastName.equals("m4a") || lastName.equals("AMR") || lastName.equals("MP3") || lastName.equals("WAV") || lastName.equals("M4A") || lastName.equals("caf") || lastName.equals("CAF")) {
                    EncryptionUtil.endotype = HomeFragment.ENDOTYPE.VOICE;
                } else {
                    if (lastName.equals("text")) {
                        EncryptionUtil.endotype = HomeFragment.ENDOTYPE.TEXT;
                    } else {
                        EncryptionUtil.endotype = HomeFragment.ENDOTYPE.FILE;
                    }
                }
                EncodeFileInfo encodeFileInfo = DBManager.getInstance(this).isEncodeFileDecoded(encodeFilePath);
                boolean isFileExist = false;
                Log.d(TAG, "encodeFileInfo =" + encodeFileInfo);
                if (encodeFileInfo != null) {
                    //获取解密文件
                    File file = new File(encodeFileInfo.getDecodePath());
                    isFileExist = file.exists();
                    if (!isFileExist) {
                        DBManager.getInstance(this).deleteEncodeFile(encodeFileInfo);
                    }
                }
                Log.d(TAG, "isFileExist =" + isFileExist);
                //若此文件已经被解密过，且本地解密文件仍在，那么直接校验密码并使用本地文件
                if (encodeFileInfo != null && isFileExist && !StringUtils.isEmpty(encodeFileInfo.getPassword())) {
                    if (encodeFileInfo.getPassword().equals(password)) {
                        EncryptionUtil.decodePath = encodeFileInfo.getDecodePath();
                        fileHandler.sendEmptyMessage(FINISH_DECODE);
                    } else {
                        fileHandler.sendEmptyMessage(IS_ERROR_PASSWORD);
                    }
                } else {
                    dialog.setText("正在解析文件...");
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    new CodeTask().execute(TYPE_DECODE);
                }
            }
        }
    }


    /**
     * Task selectors passed to CodeTask.execute and returned from doInBackground, so onPostExecute
     * knows which result to handle.
     */
    private static final int TYPE_ENCODE = 0;
    private static final int TYPE_DECODE = 1;
    private static final int TYPE_ENCODE_SING = 2;
    private static final int TYPE_DECODE_SING = 3;


    /**
     * Runs EncodeUtil work on a background thread and hands the result to the main thread.
     * EncodeUtil's key is global: each branch sets it before use, and onPostExecute clears it
     * after file work. Results travel through activity fields rather than the task's return value.
     */
    public class CodeTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "CodeTask doInBackground :  " + integers[0]);
            switch (integers[0]) {
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    EncodeUtil.setPrivateKey(password);
                    // Output name is FileRunable.pathDcim + encoded extension + ".me". For example
                    // "/sdcard/a.jpg" gives an encoded "jpg" followed by ".me", which setResult
                    // later decodes back to "jpg".
                    henchengFilePath = FileRunable.pathDcim + EncodeUtil.runEncode(Utils.getExtensionName(encodeFilePath)) + ".me";
                    EncryptionUtil.henchengFilePath = henchengFilePath;
                    isEncodeSuccess = EncodeUtil.run_encode_file(encodeFilePath, henchengFilePath, 0);
                    return TYPE_ENCODE;
                case TYPE_DECODE:
                    Log.d(TAG, " ---TYPE_DECODE----  ");
                    // Output is named with Utils.getPictureName plus the extension found in
                    // setResult, for example "<name>.jpg".
                    EncryptionUtil.decodePath = FileRunable.pathDcim + Utils.getPictureName() + "." + lastName;
                    Log.d(TAG, "encodeFilePath =" + encodeFilePath);
                    Log.d(TAG, "decodePath =" + EncryptionUtil.decodePath);
                    EncodeUtil.setPrivateKey(password);
                    // Success is not returned here; onPostExecute reads it from
                    // EncodeUtil.getDecodeFlag.
                    EncodeUtil.run_decode_file(encodeFilePath, EncryptionUtil.decodePath, 0);
                    return TYPE_DECODE;
                case TYPE_ENCODE_SING:
                    Log.d(TAG, " ---TYPE_ENCODE_SING----  ");
                    // Signature strings use a constant key instead of the user's password, so any
                    // device running this code can verify them.
                    EncodeUtil.setPrivateKey("111111");
                    String trueMsg = BaseApplication.curUser.getAccountTelephone();
                    StringBuffer sb = new StringBuffer();
                    // 11位手机号隐藏中间四位
                    if (trueMsg.length() == 11) {
                        for (int i = 0; i < trueMsg.length(); i++) {
                            if (i == 3 || i == 4 || i == 5 || i == 6) {
                                sb.append("*");
                            } else {
                                sb.append(trueMsg.charAt(i));
                            }
                        }
                        trueMsg = sb.toString();
                    }
                    // The signed text is "name:signature". An empty name uses the default label
                    // "智能签名" both as the prefix and in the signature.
                    if (!StringUtils.isEmpty(renameDialog.getName())) {
                        encodeBack = renameDialog.getName() + ":" + EncodeUtil.make_autograph_str(trueMsg, endcodeText, renameDialog.getName());
                    } else {
                        encodeBack = "智能签名:" + EncodeUtil.make_autograph_str(trueMsg, endcodeText, "智能签名");
                    }
                    Log.d(TAG, " encodeBack = " + encodeBack);
                    return TYPE_ENCODE_SING;
                case TYPE_DECODE_SING:
                    Log.d(TAG, " ---TYPE_DECODE_SING----  ");
                    EncodeUtil.setPrivateKey("111111");
                    // The received code is converted with Utils.getUtf8String before it is
                    // verified.
                    decodeBack = EncodeUtil.read_autograph_str(Utils.getUtf8String(encodeBack));
                    return TYPE_DECODE_SING;
            }
            // Any unknown selector returns -1, which onPostExecute does not handle.
            return -1;
        }

        /**
         * Runs on the main thread and turns each result into a handler message or a UI step.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d(TAG, "CodeTask onPostExecute :  " + integer);
            switch (integer) {
                case TYPE_ENCODE:
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    Log.d(TAG, "isEncodeSuccess =" + isEncodeSuccess);
                    // A successful write sends the file through FINISH_WRITE_END; a failure posts
                    // IS_IOEXCEPTION.
                    if (isEncodeSuccess) {
                        fileHandler.sendEmptyMessage(FINISH_WRITE_END);
                    } else {
                        fileHandler.sendEmptyMessage(IS_IOEXCEPTION);
                    }
                    // The key is cleared after each file operation; the signature branches leave
                    // their constant key set.
                    EncodeUtil.setPrivateKey("");
                    break;
                case TYPE_DECODE:
                    Log.d(TAG, " ---TYPE_DECODE----  ");
                    boolean isDecodeSuccess = EncodeUtil.getDecodeFlag();
                    Log.d(TAG, "isDecodeSuccess =" + isDecodeSuccess);
                    if (isDecodeSuccess) {
                        if (EncryptionUtil.endotype == HomeFragment.ENDOTYPE.TEXT) {
                        } else {
                        }
                        fileHandler.sendEmptyMessage(FINISH_DECODE);
                    } else {
                        fileHandler.sendEmptyMessage(IS_ERROR_PASSWORD);
                    }
                    EncodeUtil.setPrivateKey("");
                    break;
                // Sends the signed string as a sign message. If "isSing" is "1", it also copies
                // the string to the clipboard under the label "Label".
                case TYPE_ENCODE_SING:
                    Log.d(TAG, " ---TYPE_ENCODE_SING----  ");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    EaseChatPrimaryMenu.isEmojiconText = true;
                    if (!StringUtils.isEmpty(encodeBack)) {
                        chatFragment.sendTextSignMessage(encodeBack);
                    }
                    if (SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "isSing").equals("1")) {
                        Log.d(TAG, "签名需要流转");
                        ClipData mClipData = ClipData.newPlainText("Label", encodeBack);
                        ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cbm.setPrimaryClip(mClipData);
                    } else {
                        Log.d(TAG, "签名不需要流转");
                    }
                    break;
                // A non-empty verification result opens DecodeResultActivity for request 300; an
                // empty one shows the forged-message toast.
                case TYPE_DECODE_SING:
                    Log.d(TAG, " ---TYPE_DECODE_SING----  ");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.d(TAG, "decodeBack =" + decodeBack);
                    if (!StringUtils.isEmpty(decodeBack)) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(ChatActivity.this, DecodeResultActivity.class);
                        bundle.putString("path", EncryptionUtil.decodePath);
                        bundle.putString("text", decodeBack);
                        bundle.putInt("type", 0);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 300);
                    } else {
                        Toast.makeText(ChatActivity.this, "经系统鉴别，此消息为伪造消息，不能进行解密！", Toast.LENGTH_SHORT).show();
                    }
                    // The clipboard gets the original signed string, not the verified text.
                    if (SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "isSing").equals("1")) {
                        Log.d(TAG, "签名需要流转");
                        ClipData mClipData = ClipData.newPlainText("Label", encodeBack);
                        ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cbm.setPrimaryClip(mClipData);
                    } else {
                        Log.d(TAG, "签名不需要流转");
                    }
                    break;
            }
        }
    }

    /**
     * Created while the activity is built on the main thread, so it handles messages on the main
     * looper. Every message is dropped once onDestroy has set codePopupWindow to null.
     */
    private Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(ChatActivity.TAG, "fileHandler handleMessage");
            if (codePopupWindow == null) {
                return;
            }
            // Sends EncryptionUtil.henchengFilePath, which CodeTask or EncryptionUtil set, under
            // the same VIP/"cansend" rule used elsewhere, with text always allowed. Blocked
            // non-text sends show the upgrade dialog.
            if (msg.what == FINISH_WRITE_END) {
                Log.d(ChatActivity.TAG, "fileHandler FINISH_WRITE_END ");
                Log.d(ChatActivity.TAG, "henchengFilePath = " + EncryptionUtil.henchengFilePath);
                Toast.makeText(ChatActivity.this, "文件加密成功", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                //判断是VIP用户
                if (BaseApplication.curUser.getAccountViplevel() > 0 || endotype == HomeFragment.ENDOTYPE.TEXT || (BaseApplication.curUser.getAccountViplevel() == 0 && !(SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100")))) {
                    chatFragment.sendEncodeMessage(EncryptionUtil.henchengFilePath);
                }
                Log.d(TAG, "getAccountViplevel send =" + BaseApplication.curUser.getAccountViplevel());
                Log.d(TAG, "curUser =" + BaseApplication.curUser);
                //判断是VIP用户
                if (!(endotype == HomeFragment.ENDOTYPE.TEXT) && BaseApplication.curUser.getAccountViplevel() == 0 && (SharedPreferenceUtil.getSahrePreference(ChatActivity.this, "cansend").equals("-100"))) {
                    DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(ChatActivity.this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, ChatActivity.this, ChatActivity.this);
                    dialogPopupWindow.setText(getString(R.string.to_inprove_level)).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogPopupWindow.dismiss();
                        }
                    }).show(contentView);
                }
            } else if (msg.what == IS_ENCODE_IMAGE) {
                Log.d(ChatActivity.TAG, "fileHandler IS_ENCODE_IMAGE ");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                codePopupWindow.show(contentView, "%你%好%我%是%一%个%伪%装%图%片", true);
            } else if (msg.what == FINISH_DECODE) {
                Log.d(ChatActivity.TAG, "fileHandler FINISH_DECODE ");
                if (isdownloadToDecode) {
                    if (emMessage != null) {
                        messagSendOrReceiveSuccess(emMessage);
                    }
                }
                isdownloadToDecode = false;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                codePopupWindow.success();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(ChatActivity.this, DecodeResultActivity.class);
                bundle.putString("decodePath", EncryptionUtil.decodePath);
                bundle.putString("passWord", password);
                bundle.putString("encodePath", encodeFilePath);
                bundle.putString("decodeText", EncryptionUtil.deCodeBack);
                try {
                    // A missing "isDestroy" attribute throws and is treated as "0".
                    if (emMessage.getBooleanAttribute("isDestroy")) {
                        bundle.putString("isDestroy", "1");
                    } else {
                        bundle.putString("isDestroy", "0");
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    bundle.putString("isDestroy", "0");
                }
                // The result screen uses its own type codes: TEXT 0, CARMERA 1, PHOTO 2, VIDEO 3,
                // FILE 4, VOICE 5. These differ from the traffic report codes. setResult sets
                // EncryptionUtil.endotype before any file decryption it starts.
                switch (EncryptionUtil.endotype) {
                    case TEXT:
                        bundle.putString("text", EncryptionUtil.deCodeBack);
                        bundle.putInt("type", 0);
                        break;
                    case PHOTO:
                        bundle.putInt("type", 2);
                        break;
                    case VOICE:
                        bundle.putInt("type", 5);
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
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 300);
            } else if (msg.what == IS_IOEXCEPTION) {
                Log.d(ChatActivity.TAG, "IS_IOEXCEPTION");
                if (dialog.isShowing()) {
                    Log.d(ChatActivity.TAG, "dialog.isShowing()");
                    dialog.dismiss();
                }
                codePopupWindow.success();
                Toast.makeText(ChatActivity.this, "获取文件失败", Toast.LENGTH_SHORT).show();

            } else if (msg.what == IS_ERROR_PASSWORD) {
                Log.d(ChatActivity.TAG, "IS_ERROR_PASSWORD");
                if (dialog.isShowing()) {
                    Log.d(ChatActivity.TAG, "dialog.isShowing()");
                    dialog.dismiss();
                }
                codePopupWindow.errorPassword();
                Toast.makeText(ChatActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
            } else if (msg.what == IS_OVER_TIME_ENCODE_FILE) {
                if (dialog.isShowing()) {
                    Log.d(ChatActivity.TAG, "dialog.isShowing()");
                    dialog.dismiss();
                }
                codePopupWindow.success();
                Toast.makeText(ChatActivity.this, "加解密已升级，不能解密旧版本加密过的文件！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Pending handler work, such as the delayed permission check or popup, is removed. Nulling
     * codePopupWindow makes fileHandler ignore messages from a CodeTask still running. The static
     * emoji flag is reset, and the receiver from createContentView is unregistered.
     */
    @Override
    protected void onDestroy() {
        CircleNetworkImage.isInWindow = false;
        Log.d(TAG, "onDestroy");
        fileHandler.removeCallbacksAndMessages(null);
        codePopupWindow = null;
        EaseChatPrimaryMenu.isEmojiconText = false;
        unregisterReceiver(msgBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Action string the download broadcast must use; only broadcasts with exactly this action
     * reach MsgBroadcastReceiver.
     */
    public static final String DOWNLOAD_MSG_SUCEESS = "chengyi.mm.download.success";
}
