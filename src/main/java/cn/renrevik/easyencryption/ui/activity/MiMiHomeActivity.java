/*
 * Runs the app's main screen: a five-page pager (chat list, contacts, encrypt/decrypt home,
 * learning, user center) switched by custom tab layouts and a BottomNavigationView, plus a side
 * drawer of settings toggles stored in shared preferences. createContentView restores the current
 * user from preferences, sets the static type to "skip" when nobody is stored or "login"
 * otherwise, logs into the chat SDK, builds the drawer and pager, and passes any file Uri in the
 * launching intent to toDecode. While type is "skip", the chat, contacts and user tabs show a
 * sign-in prompt instead of switching. Listener registration is paired across the lifecycle: the
 * message listener is added in onResume and removed in onStop, and the client, contact and
 * multi-device listeners are added in initHX and removed in onDestroy.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.InviteFriendInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.ui.adapter.TutorialAdapter;
import cn.renrevik.easyencryption.ui.fragment.AddressListFragment;
import cn.renrevik.easyencryption.ui.fragment.ConversationFragment;
import cn.renrevik.easyencryption.ui.fragment.EasyLearnFragmentText;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.fragment.MainFragmentAdapter;
import cn.renrevik.easyencryption.ui.fragment.UserCenterFragment;
import cn.renrevik.easyencryption.ui.widgets.myview.MyNavigationView;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.view.NoScrollerViewPager;
import cn.renrevik.easyencryption.utils.BottomNavigationViewHelper;
import cn.renrevik.easyencryption.utils.ContentUriUtil;
import cn.renrevik.easyencryption.utils.DifferentNotifications;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.HMSPushHelper;
import cn.renrevik.easyencryption.utils.HuanXinHelper;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.PortalMd5Util;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StatusBarUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.aspsine.fragmentnavigator.FragmentNavigator;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.example.cmaketest.EncodeUtil;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMClientListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.jiangdg.JobSchedulerManager;
import com.jiangdg.receiver.ScreenReceiverUtil;
import com.jiangdg.service.DaemonService;
import com.jiangdg.service.PlayerMusicService;
import com.jiangdg.utils.ScreenManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for bottom-navigation selection, pager page changes and clicks; one
 * onClick handles both the five custom tab layouts and the drawer header items.
 */
public class MiMiHomeActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener {


    private static final String TAG = "MiMiHomeActivity";
    public static final String SELECT_TAB_MENU_INDEX = "tab_menu_index";
    private BottomNavigationView bottomNav;
    private NoScrollerViewPager viewPager;
    /**
     * Pager index of the current page, 0 to 4, in the order the fragments are added: chat list,
     * contacts, home, learning, user center. refreshUIWithMessage reads it to decide whether to
     * refresh the chat list.
     */
    private int selectedPageIndex = 0;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private HomeFragment homeFragment;
    private ConversationFragment talkFragment;
    private AddressListFragment addressListFragment;
    private EasyLearnFragmentText easyLearnFragment;
    private UserCenterFragment userCenterFragment;
    private MainFragmentAdapter mainFragmentAdapter;
    private View contentView;
    private DrawerLayout mDrawerLayout;
    private MyNavigationView navigationView;


    private static final int DEFAULT_POSITION = 0;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;

    private RelativeLayout layout_address;
    private RelativeLayout layout_encry;
    private RelativeLayout layout_learn;
    private RelativeLayout layout_miliao;
    private RelativeLayout layout_user;


    private FragmentNavigator mFragmentNavigator;
    /**
     * Static, so every instance and any class that reads it sees the same mode. "skip" is guest
     * mode; createContentView and onNewIntent set it from the intent's "type" extra or derive it
     * from BaseApplication.curUser, and the tab handlers check it before switching pages.
     */
    public static String type;
    private JobSchedulerManager mJobManager;
    private ScreenReceiverUtil mScreenListener;
    private ScreenManager mScreenManager;

    /**
     * Started only from createContentView, and only when the device brand matches none of the four
     * DifferentNotifications constants.
     */
    private void startPlayMusicService() {
        Intent startIntent = new Intent(MiMiHomeActivity.this, PlayerMusicService.class);
        startService(startIntent);
    }

    /**
     * Started alongside startPlayMusicService under the same brand check in createContentView.
     */
    private void startDaemonService() {
        Intent playerMusicIntent = new Intent(MiMiHomeActivity.this, DaemonService.class);
        startService(playerMusicIntent);
    }

    /**
     * layouts, texts, drawableD and drawableU are parallel arrays indexed by tab position;
     * changeStatus reads index i from all four, so they must keep the same length and the same
     * order as the pager fragments. For position 2, encrypt_btn gets encrypt_icon_d and
     * encrypt_text turns white.
     */
    private static final int[] layouts = new int[]{
            R.id.miliao_btn,
            R.id.address_btn,
            R.id.encrypt_btn,
            R.id.learn_btn,
            R.id.user_btn};

    private static final int[] texts = new int[]{
            R.id.miliao_text,
            R.id.address_text,
            R.id.encrypt_text,
            R.id.learn_text,
            R.id.user_text
    };

    private static final int[] drawableD = new int[]{
            R.mipmap.miliao_icon_down_d,
            R.mipmap.address_icon_d,
            R.mipmap.encrypt_icon_d,
            R.mipmap.easy_learn_icon_d,
            R.mipmap.user_icon_d
    };

    private static final int[] drawableU = new int[]{
            R.mipmap.miliao_icon_down_u,
            R.mipmap.address_icon_u,
            R.mipmap.encrypt_icon_u,
            R.mipmap.easy_learn_icon_u,
            R.mipmap.user_icon_u
    };

    /**
     * Builds and returns the activity's content view, or returns null after finishing when no user
     * is stored and the intent carries no type. The order matters: curUser is restored before type
     * is decided, type before the chat login, and the fragments are created before toDecode writes
     * into homeFragment.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "createContentView  ");
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.d(TAG, "external path =  " + path);

        // Restores the user from the JSON string kept under UserInfo.localStorageKey when the
        // application-wide field is empty, for example when the process was restarted while a user
        // was still stored.
        if (BaseApplication.curUser == null) {
            BaseApplication.curUser = GSonUtil.createGSon().fromJson(SharedPreferenceUtil.getSahrePreference(this, UserInfo.localStorageKey), UserInfo.class);
        }
        Log.d(TAG, " BaseApplication.curUser =  " + BaseApplication.curUser);
        type = getIntent().getStringExtra("type");

        Log.d(TAG, "type =" + type);
        // An explicit "type" extra wins. Without one, a missing user leads to a toast,
        // LoginActivity and finish, and null is returned so no layout is inflated. A stored user
        // gives "login".
        if (type == null) {
            if (BaseApplication.curUser == null) {
                type = "skip";
                Toast.makeText(this, "解密功能登陆后才能使用！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return null;
            } else {
                type = "login";
            }
        }
        // Every branch above assigns type, so this block runs for any value except "skip",
        // including a type passed in the intent.
        if (type == null || !type.equals("skip")) {
            try {
                // Logs in with the account telephone as the username and its MD5 digest from
                // PortalMd5Util as the password. If type came from the intent while curUser is
                // still null, the getter throws and the catch below only logs it.
                EMClient.getInstance().login(BaseApplication.curUser.getAccountTelephone(), PortalMd5Util.MD5(BaseApplication.curUser.getAccountTelephone()), new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Groups and conversations are loaded into memory once login succeeds, so
                        // that the conversation list and unread counts reflect local history. The
                        // nickname update and push token request are sent to the UI thread with
                        // runOnUiThread.
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        Log.d(TAG, "登录聊天服务器成功！");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EMClient.getInstance().updateCurrentUserNick(BaseApplication.curUser.getAccountNickname());
                                HMSPushHelper.getInstance().getHMSToken(MiMiHomeActivity.this);
                            }
                        });
                    }


                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(final int code, final String message) {
                        Log.d(TAG, "code =" + code);
                        Log.d(TAG, "登录聊天服务器失败！" + message);
                    }

                });
            } catch (Exception ex) {
                Log.d(TAG, "Exception =" + ex.getMessage());
            }
            // Listeners are registered only outside guest mode; onDestroy null-checks
            // contactListener and multiDeviceListener because they stay null when this call is
            // skipped.
            initHX();
        }
        if (type == null || !type.equals("skip")) {
            // The "opentime" preference marks the first launch: when it is empty it is set to "1",
            // and later launches only log.
            String isFirstOpen = SharedPreferenceUtil.getSahrePreference(this, "opentime");
            if (StringUtils.isEmpty(isFirstOpen)) {
                Log.d(TAG, "first open app");
                SharedPreferenceUtil.setSharedPreference(this, "opentime", "1");
            } else {

                Log.d(TAG, "is  not  first open app");
            }
        }
        // showLocation may return null, and then nothing is logged. Location updates are stopped
        // in onDestroy.
        Location loc = LocationUtils.getInstance(MiMiHomeActivity.this).showLocation();
        if (loc != null) {
            String msg = "纬度：" + loc.getLatitude() + "经度：" + loc.getLongitude();
            Log.d(TAG, msg);
        }
        // Passing container as root attaches the layout and returns container itself, so
        // contentView is the container; the popup dialogs later use it as their anchor.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_main, container);
        // All drawer controls live in header view 0, so every lookup below and in onResume goes
        // through getHeaderView(0).
        navigationView = findViewById(R.id.navigation);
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
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // destroy_time holds the burn-after-reading delay label. When it is empty, a default label
        // is stored but the TextView keeps its layout text; otherwise the stored label is shown.
        String timeStr = SharedPreferenceUtil.getSahrePreference(this, "destroy_time");
        if (StringUtils.isEmpty(timeStr)) {
            timeStr = "立即";
            SharedPreferenceUtil.setSharedPreference(this, "destroy_time", timeStr);
        } else {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_time)).setText(timeStr);
        }
        // Two-state toggle read from preferences: "0" or empty means off and hides the time row;
        // any other value means on, is rewritten as "1" and shows the time row.
        String isDestroy = SharedPreferenceUtil.getSahrePreference(this, "isDestroy");
        if (isDestroy.equals("0") || StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this, "isDestroy"))) {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch)).setChecked(false);
            navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.GONE);
        } else {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch)).setChecked(true);
            SharedPreferenceUtil.setSharedPreference(this, "isDestroy", "1");
            navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.VISIBLE);
        }
        ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    SharedPreferenceUtil.setSharedPreference(MiMiHomeActivity.this, "isDestroy", "0");
                    navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.GONE);
                } else {
                    SharedPreferenceUtil.setSharedPreference(MiMiHomeActivity.this, "isDestroy", "1");
                    navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.VISIBLE);
                }
            }
        });
        // Same two-state pattern as isDestroy under the key "isSing", with no dependent view.
        String isSing = SharedPreferenceUtil.getSahrePreference(this, "isSing");
        if (isSing.equals("0") || StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this, "isSing"))) {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_sing)).setChecked(false);
        } else {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_sing)).setChecked(true);
            SharedPreferenceUtil.setSharedPreference(this, "isSing", "1");
        }
        ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_sing)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    SharedPreferenceUtil.setSharedPreference(MiMiHomeActivity.this, "isSing", "0");
                } else {
                    SharedPreferenceUtil.setSharedPreference(MiMiHomeActivity.this, "isSing", "1");
                }
            }
        });
        // This switch only reflects whether the stored account has a password. Clicking it
        // persists nothing and routes through checkToShowPassword, so the next onResume resets it
        // from the account again.
        if (StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setChecked(false);
        } else {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setChecked(true);
        }
        ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkToShowPassword();
            }
        });


        // The five custom tab layouts send their clicks to onClick, which maps each one to a pager
        // index.
        layout_encry = findViewById(R.id.layout_encry);
        layout_miliao = findViewById(R.id.layout_miliao);
        layout_address = findViewById(R.id.layout_address);
        layout_user = findViewById(R.id.layout_user);
        layout_learn = findViewById(R.id.layout_learn);

        layout_encry.setOnClickListener(this);
        layout_miliao.setOnClickListener(this);
        layout_address.setOnClickListener(this);
        layout_learn.setOnClickListener(this);
        layout_user.setOnClickListener(this);


        // Shift mode is turned off through BottomNavigationViewHelper so that all items keep their
        // labels; selections go to onNavigationItemSelected.
        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        BottomNavigationViewHelper.disableShiftMode(bottomNav);
        viewPager = (NoScrollerViewPager) findViewById(R.id.fragment_viewpager);

        // The order in which fragments are added fixes the pager indices: 0 chat list, 1 contacts,
        // 2 home, 3 learning, 4 user center. It must match the tab arrays and the index cases in
        // onClick, onNavigationItemSelected and onPageSelected.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        homeFragment = new HomeFragment();
        talkFragment = new ConversationFragment();
        addressListFragment = new AddressListFragment();
        easyLearnFragment = new EasyLearnFragmentText();
        userCenterFragment = new UserCenterFragment();
        mSectionsPagerAdapter.addFragment(talkFragment);
        mSectionsPagerAdapter.addFragment(addressListFragment);
        mSectionsPagerAdapter.addFragment(homeFragment);
        mSectionsPagerAdapter.addFragment(easyLearnFragment);
        mSectionsPagerAdapter.addFragment(userCenterFragment);
        viewPager.setAdapter(mSectionsPagerAdapter);
        bottomNav.setOnNavigationItemSelectedListener(this);
        // With five pages, a limit of 4 keeps every page within range of any other, so no fragment
        // is torn down. homeFragment therefore stays alive for the delayed decode and encode
        // runnables.
        viewPager.setOffscreenPageLimit(4);
        // Highlights tab 0 to match the pager's initial page.
        changeStatus(0);
        mJobManager = JobSchedulerManager.getJobSchedulerInstance(this);
        mJobManager.startJobScheduler();
        Intent intent = getIntent();
        // Must run after the fragments exist, because toDecode writes the file path and mode into
        // homeFragment.
        toDecode(intent);

        // The local broadcast receiver and the screen listener are undone in onDestroy; that step
        // is guarded by mScreenListener, which stays null when this method returned early.
        registerBroadcastReceiver();
        mScreenListener = new ScreenReceiverUtil(this);
        mScreenManager = ScreenManager.getScreenManagerInstance(this);
        mScreenListener.setScreenReceiverListener(mScreenListenerer);
        // Build.BRAND is trimmed and upper-cased before it is compared, so the match does not
        // depend on case or stray spaces. Matching brands start nothing; every other brand starts
        // both background services.
        String system = Build.BRAND.trim().toUpperCase();
        Log.d(TAG, "OSName =" + system);
        if (system.equals(DifferentNotifications.SYSTEM_OPPO) ||
                system.equals(DifferentNotifications.SYSTEM_XIAOMI) ||
                system.equals(DifferentNotifications.SYSTEM_HUAWEI) ||
                system.equals(DifferentNotifications.SYSTEM_HUAWEI_HONOR)) {
            //啥也不干！

        } else {
            Log.d(TAG, "startDaemonService");
            startDaemonService();
            startPlayMusicService();

        }


        return contentView;
    }

    /**
     * Runs once per instance from onResume through the isCreate flag. If notifications are
     * disabled, it shows a dialog whose confirm button opens a settings screen chosen by SDK level
     * and then dismisses the dialog.
     */
    private void toCheckNotifyOpen() {
        boolean isOpened = NotificationManagerCompat.from(MiMiHomeActivity.this).areNotificationsEnabled();
        if (!isOpened) {
            final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true, MiMiHomeActivity.this, MiMiHomeActivity.this);
            dialogPopupWindow.setText("打开通知权限后可以保证及时收到消息，是否去打开？").setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPopupWindow.dismiss();
                }
            }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SDK 21 to 25 opens the app notification settings with the package and uid
                    // extras. The SDK 19 branch is reached only below 21 and opens the app details
                    // page. Anything else, such as SDK 28, opens the app details page in a new
                    // task.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && Build.VERSION.SDK_INT < 26) {
                        // Android版本大于5.0小于8.0时走这里
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                        startActivity(intent);
                    } else if (Build.VERSION.SDK_INT == 19) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(localIntent);
                    }
                    dialogPopupWindow.dismiss();
                }
            }).show(contentView);
        }
    }

    /**
     * Runs only for VIP level 0. The server's resultObj string decides the local "cansend" flag:
     * "0" stores "-100" and any other value stores "100". A failed request or a JSON error leaves
     * the previous flag unchanged.
     */
    private void toCheckFlow() {
        String param = "id=" + BaseApplication.curUser.getId() + "&msgTypes=2&msgSendstyle=0&msgReceiveorsend=0&msgSize=0&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        if (BaseApplication.curUser.getAccountViplevel() == 0) {
            VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
                @Override
                public void onResponse(JSONObject resultObj, boolean success, String jsonResult) {
                    if (success) {
                        try {
                            Log.d(TAG, "resultObj =" + resultObj.getString("resultObj"));
                            if (!resultObj.getString("resultObj").equals("0")) {
                                Log.d(TAG, "not over ");
                                SharedPreferenceUtil.setSharedPreference(MiMiHomeActivity.this, "cansend", "100");

                            } else {
                                Log.d(TAG, "over ");
                                SharedPreferenceUtil.setSharedPreference(MiMiHomeActivity.this, "cansend", "-100");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            volleyUtil.getFromService(param, "http://app.service.example/appMsgs/saveAccountFlow", null, this, false, false);
        }
    }

    /**
     * Sends the current icon, nickname, id and telephone to the account-edit endpoint, then always
     * calls toCheckFlow, whether the request succeeds, reports failure or errors. Because onResume
     * calls it, the request repeats each time the screen returns to the foreground.
     */
    public void doTask(Activity act) {
        String display = "";
        // The nickname goes into a query string, so it is URL-encoded as UTF-8 to carry non-ASCII
        // text; if encoding throws, display stays empty.
        try {
            // a user without a nickname sends an empty one
            display = StringUtils.isEmpty(BaseApplication.curUser.getAccountNickname()) ? ""
                    : URLEncoder.encode(BaseApplication.curUser.getAccountNickname(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String doADD = "accountIcon=" + BaseApplication.curUser.getAccountIcon()
                + "&accountNickname=" + display
                + "&acId=" + BaseApplication.curUser.getId()
                + "&userid=" + BaseApplication.curUser.getId()
                + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        VolleyUtil loginVolleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject resultObj, boolean success, String jsonResult) {
                if (success) {
                    try {
                        // Only the VIP level is copied from the server's user object, so other
                        // local fields such as the password survive. The updated user is then
                        // saved back under UserInfo.localStorageKey; a JSONException skips both
                        // steps.
                        JSONObject jsonObject = resultObj.getJSONObject("resultObj");
                        UserInfo userInfo = GSonUtil.createGSon().fromJson(jsonObject.toString(), UserInfo.class);
                        BaseApplication.curUser.setAccountViplevel(userInfo.getAccountViplevel());
                        SharedPreferenceUtil.setSharedPreference(MiMiHomeActivity.this, UserInfo.localStorageKey, GSonUtil.createGSon().toJson(BaseApplication.curUser));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called after the VIP level is updated, so toCheckFlow sees the server's
                    // current level.
                    toCheckFlow();
                } else {
                    toCheckFlow();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                toCheckFlow();

            }
        });
        loginVolleyUtil.getFromService(doADD, "http://app.service.example/appAccount/editAcInfo", null, this, false, false);

    }

    /**
     * With no user or an empty account password, it opens ForgetPasswardActivity to set one.
     * Otherwise it opens the gesture lock screen with isToclose 1 and type "login".
     */
    private void checkToShowPassword() {
        Log.d(TAG, "checkToShowPassword");
        if (BaseApplication.curUser == null || StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {
            Intent intent = new Intent(this, ForgetPasswardActivity.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent(this, AliPayGestureLockActivity.class);
            intent.putExtra("isToclose", 1);
            intent.putExtra("type", "login");
            startActivity(intent);
        }
    }

    /**
     * Request code 200 comes from the acount_safe drawer item, which starts UserInfoActivity. On
     * RESULT_OK the drawer header is redrawn from curUser, which that screen may have changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        if ((requestCode == 200) && (resultCode == RESULT_OK)) {
            if (BaseApplication.curUser != null) {
                ((TextView) navigationView.getHeaderView(0).findViewById(R.id.name)).setText(BaseApplication.curUser.getAccountNickname());
                ((TextView) navigationView.getHeaderView(0).findViewById(R.id.phone_num)).setText(BaseApplication.curUser.getAccountTelephone());
                // The avatar URL depends only on the telephone, so the icon string is used as the
                // Glide signature; a new icon value invalidates the disk-cached image even though
                // the URL is unchanged.
                Glide.with(MiMiHomeActivity.this)
                        .load("http://avatar-bucket.storage.example/" + BaseApplication.curUser.getAccountTelephone())          //设置图片路径
                        .signature(new StringSignature(BaseApplication.curUser.getAccountIcon()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ease_default_avatar)                 //设置占位图
                        .into(((ImageView) navigationView.getHeaderView(0).findViewById(R.id.image)));
            }
        }
        super.onActivityResult(requestCode, resultCode,
                data);
    }

    /**
     * Resolves a file path from the intent's data Uri and sends it to homeFragment. Names whose
     * part before the first dot passes EncodeUtil.isEncodeStr and whose extension is "me" are
     * decoded; other names containing a dot are encoded; anything else only shows a toast.
     */
    private void toDecode(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            Log.d(TAG, "uri =" + uri);
            String path = ContentUriUtil.getPath(this, uri);
            Log.d(TAG, "path1 =" + ContentUriUtil.getPath(this, uri));
            Log.d(TAG, "path2 =" + Utils.getRealFilePath(this, uri));
            Log.d(TAG, "path3 =" + uri.getPath());
            // Three resolvers are tried in order until one gives a non-empty path: ContentUriUtil,
            // then Utils.getRealFilePath, then the raw Uri path.
            if (StringUtils.isEmpty(path)) {
                path = Utils.getRealFilePath(this, uri);
            }
            if (StringUtils.isEmpty(path)) {
                path = uri.getPath();
            }
            Log.d(TAG, "path=" + path);

            String str = path;
            // Keeps the file name up to its first dot, so "abc.me" gives "abc", which is then
            // tested with EncodeUtil.isEncodeStr.
            String name = cn.renrevik.easyencryption.easeui.utils.StringUtils.getFileName(str).split("\\.")[0];
            Log.d(TAG, "name =" + name);
            if (!StringUtils.isEmpty(str) && StringUtils.getFileName(str).contains(".") && EncodeUtil.isEncodeStr(name) && Utils.getExtensionName(str).equals("me")) {
                Log.d(TAG, "path.contains(\".\")");
                // Splitting a path that starts with "/" leaves result[0] empty, so result[1] is
                // the first segment. "/external_files/Download/a.me" becomes "/Download/a.me";
                // "/external/Download/a.me" becomes the external storage directory plus
                // "/Download/a.me"; any other first segment keeps the path unchanged.
                String[] result = path.split("/");
                StringBuffer sb = new StringBuffer();
                if (result[1].equals("external_files") || result[1].equals("root")) {
                    Log.d(TAG, "external_files  root");
                    for (int i = 0; i < result.length; i++) {
                        if (i > 1) {
                            sb.append("/" + result[i]);
                        }
                    }
                    homeFragment.encodeFilePath = sb.toString();
                } else if (result[1].equals("external")) {

                    for (int i = 0; i < result.length; i++) {
                        if (i > 1) {
                            sb.append("/" + result[i]);
                        } else if (i == 1) {
                            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                        }
                    }
                    homeFragment.encodeFilePath = sb.toString();
                } else {
                    homeFragment.encodeFilePath = path;
                }


                Log.d(TAG, "encodeFilePath=" + homeFragment.encodeFilePath);
                // The fragment may not be created yet, so the mode is set here and runnable polls
                // every second until it can call toDecodeFile.
                homeFragment.endotype = HomeFragment.ENDOTYPE.FILE;
                handler.postDelayed(runnable, 1000);
            } else {
                Log.d(TAG, "!path contains .");
                if (!StringUtils.isEmpty(path) && StringUtils.getFileName(path).contains(".")) {
                    // Stored in a field because runnableEncode reads it later, when the fragment
                    // is ready.
                    encodeFilePath = path;
                    handler.postDelayed(runnableEncode, 1000);
                } else {


                    Toast.makeText(this, "文件不合法！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.d(TAG, "uri== null");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
    }

    /**
     * Repeats createContentView's user restore and type derivation for an intent delivered to the
     * running instance, then handles its file Uri. The chat login and UI setup are not repeated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        if (BaseApplication.curUser == null) {
            BaseApplication.curUser = GSonUtil.createGSon().fromJson(SharedPreferenceUtil.getSahrePreference(this, UserInfo.localStorageKey), UserInfo.class);
        }
        Log.d(TAG, " BaseApplication.curUser =  " + BaseApplication.curUser);
        // The type is re-read from every new intent, so a new intent without the extra resets
        // guest mode based on whether a user is stored.
        type = intent.getStringExtra("type");
        Log.d(TAG, "type =" + type);
        if (type == null) {
            if (BaseApplication.curUser == null) {
                type = "skip";
                Toast.makeText(this, "解密功能登陆后才能使用！", Toast.LENGTH_LONG).show();
                Intent intent1 = new Intent(this, LoginActivity.class);
                startActivity(intent1);
                finish();
                return;
            } else {
                type = "login";
            }
        }
        toDecode(intent);
    }

    /**
     * On API 23 and above, a missing READ_EXTERNAL_STORAGE grant leads to a permission request 200
     * ms later. The Handler was created on the main thread, so the runnable already runs there and
     * runOnUiThread executes it inline.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "is not  GRANTED");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toRequestStorePermisson();
                            }
                        });
                    }
                }, 200);


            } else {
                Log.d(TAG, "is   GRANTED");

            }
        }
    }

    /**
     * Refreshes everything that may have changed while the screen was away: channel, message
     * listener, statistics session, badges, drawer header and toggles, and the notifier. It then
     * calls doTask, and on the first resume only it schedules the notification check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        String channelName = SharedPreferenceUtil.getSahrePreference(this, "channel");
        Log.d(TAG, "BaiduMobAd_CHANNEL =" + channelName);
        // An empty stored channel falls back to SplashActivity.CHANNEL and is saved, so later
        // resumes read the same value.
        if (StringUtils.isEmpty(channelName)) {
            Log.d(TAG, "channel is empty ");
            SharedPreferenceUtil.setSharedPreference(this, "channel", SplashActivity.CHANNEL);
            channelName = SplashActivity.CHANNEL;
        } else {
            Log.d(TAG, "channel is not empty ");
        }
        Log.d(TAG, "BaiduMobAd_CHANNEL =" + channelName);
        // Pushed here and popped in onStop, so HuanXinHelper's activity stack holds this screen
        // only while it is started.
        HuanXinHelper.getInstance().pushActivity(this);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        StatService.setSessionTimeOut(300); // Session 间隔为300秒
        StatService.setAppChannel(this, channelName, true); // 设置渠道，每次启动后，都会更新该渠道的属性。可选。
        // 因为没有{@link StatService#autoTrace(Context)}或{@link StatService#autoTrace(Context, String)}调用，所以需要手动调用触发Session启动时间
        StatService.setDebugOn(true);
        StatService.start(this);
        //resume时更新角标
        updateUnreadLabel();
        updateUnreadAddressLable();

        if (BaseApplication.curUser != null) {
            Glide.with(MiMiHomeActivity.this)
                    .load("http://avatar-bucket.storage.example/" + BaseApplication.curUser.getAccountTelephone())          //设置图片路径
                    .signature(new StringSignature(BaseApplication.curUser.getAccountIcon()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ease_default_avatar)                 //设置占位图
                    .into(((ImageView) navigationView.getHeaderView(0).findViewById(R.id.image)));
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.name)).setText(BaseApplication.curUser.getAccountNickname());
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.phone_num)).setText(BaseApplication.curUser.getAccountTelephone());
        }

        // Same restore logic as in createContentView, so preference changes made on other screens
        // show up when this one returns.
        String timeStr = SharedPreferenceUtil.getSahrePreference(this, "destroy_time");
        if (StringUtils.isEmpty(timeStr)) {
            timeStr = "立即";
            SharedPreferenceUtil.setSharedPreference(this, "destroy_time", timeStr);
        } else {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_time)).setText(timeStr);
        }
        String isDestroy = SharedPreferenceUtil.getSahrePreference(this, "isDestroy");
        if (isDestroy.equals("0") || StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this, "isDestroy"))) {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch)).setChecked(false);
            navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.GONE);
        } else {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch)).setChecked(true);
            SharedPreferenceUtil.setSharedPreference(this, "isDestroy", "1");
            navigationView.getHeaderView(0).findViewById(R.id.read_die_time).setVisibility(View.VISIBLE);
        }
        String isSing = SharedPreferenceUtil.getSahrePreference(this, "isSing");
        if (isSing.equals("0") || StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this, "isSing"))) {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_sing)).setChecked(false);
        } else {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_sing)).setChecked(true);
            SharedPreferenceUtil.setSharedPreference(this, "isSing", "1");
        }
        if (StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setChecked(false);
        } else {
            ((ToggleButton) navigationView.getHeaderView(0).findViewById(R.id.t_switch_shoushi)).setChecked(true);
        }
        // 移除通知栏消息
        HuanXinHelper.getInstance().getNotifier().reset();
        // Runs the profile upload and then the flow check on every resume.
        doTask(MiMiHomeActivity.this);
        SharedPreferenceUtil.setSharedPreference(this, "defaultP", "0");
        // isCreate starts false and is never reset, so the notification dialog is offered at most
        // once per activity instance.
        if (!isCreate) {
            isCreate = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toCheckNotifyOpen();
                        }
                    });

                }
            }, 200);
        }
    }

    /**
     * Created with the instance on the main thread; it carries the delayed permission and
     * notification checks and the polling runnables.
     */
    private Handler handler = new Handler();

    private boolean isCreate = false;


    /**
     * Request code 800 is matched in onRequestPermissionsResult.
     */
    private void toRequestStorePermisson() {

        ActivityCompat.requestPermissions(this,
                LoginActivity.PERMISSIONS_STORAGE,
                800);

    }

    /**
     * Non-null while the storage-permission dialog is showing, which stops a second dialog from
     * stacking; both buttons dismiss it and set it back to null.
     */
    DialogPopupWindow dialogRequestStorePopupWindow;

    private void toRequestStoreMySelfePermisson() {

        if (dialogRequestStorePopupWindow == null) {
            dialogRequestStorePopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true, MiMiHomeActivity.this, MiMiHomeActivity.this);
            // Cancel closes this screen. The settings button opens the system page for this
            // package so the user can grant storage access by hand.
            dialogRequestStorePopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启存储空间权限，以正常使用加解密功能").setNegativeBtn("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null;
                    finish();
                }
            }).setPositiveBtn("设置", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Log.d(TAG, "getPackageName(): " + getPackageName());
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                }
            });
            dialogRequestStorePopupWindow.show(contentView);
        }
    }

    /**
     * An empty grantResults array, which happens when the request is interrupted, is ignored. Only
     * the first result of request 800 is checked, and a denial leads to the custom settings
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        if (grantResults.length > 0) {
            if (requestCode == 800) {

                Log.d(TAG, "grantResults[0]=" + grantResults[0]);
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toRequestStoreMySelfePermisson();

                }
            }
        }

    }

    /**
     * Walks the static player list held by TutorialAdapter. The code's logs call state 2 playing
     * and state 1 preparing: a playing player gets its start button clicked, and a preparing one
     * causes all videos to be released.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        if (TutorialAdapter.jcVideoPlayerStandards != null && TutorialAdapter.jcVideoPlayerStandards.size() > 0) {
            for (int i = 0; i < TutorialAdapter.jcVideoPlayerStandards.size(); i++) {
                JCVideoPlayerStandard jc = TutorialAdapter.jcVideoPlayerStandards.get(i);

                if (jc != null) {
                    Log.d(TAG, "BaseApplication.app.VideoPlaying!=null   states =" + jc.currentState);
                    if (jc.currentState == 2) {
                        Log.d(TAG, "CURRENT_STATE_PLAYING");
                        jc.startButton.performClick();
                    } else if (jc.currentState == 1) {
                        Log.d(TAG, "CURRENT_STATE_PREPAREING");
                        JCVideoPlayer.releaseAllVideos();
                    }
                } else {
                    Log.d(TAG, "BaseApplication.app.VideoPlaying==null");
                }
            }
        } else {
            Log.d(TAG, "jcVideoPlayerStandards ==null   ");
        }
    }


    /**
     * Undoes what onResume registered: the message listener and the activity stack entry. Both run
     * before super.onStop.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        HuanXinHelper.getInstance().popActivity(this);
        super.onStop();
    }

    private MyContactListener contactListener;
    private MyMultiDeviceListener multiDeviceListener;

    /**
     * On API 23 and above it asks to ignore battery optimization, and any failure to open that
     * screen is swallowed. If the launching intent has any of the account_removed, kicked or
     * conflict flags, it goes back to login; otherwise it registers the listeners and requests a
     * push token.
     */
    private void initHX() {
        // 请求忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));

                    startActivity(intent);
                } catch (Exception ex) {

                }

            }
        }
        // These boolean extras are read from the intent that created the activity; onNewIntent
        // does not call this method, so later intents are not checked here.
        if (getIntent() != null &&
                (getIntent().getBooleanExtra("account_removed", false) ||
                        getIntent().getBooleanExtra("kicked_by_change_password", false) ||
                        getIntent().getBooleanExtra("kicked_by_another_device", false))) {
            MiMiHomeActivity.this.finish();
            startActivity(new Intent(MiMiHomeActivity.this, LoginActivity.class));
        } else if (getIntent() != null &&
                getIntent().getBooleanExtra("isConflict", false)) {
            MiMiHomeActivity.this.finish();
            startActivity(new Intent(MiMiHomeActivity.this, LoginActivity.class));
        } else {
            contactListener = new MyContactListener();
            EMClient.getInstance().contactManager().setContactListener(contactListener);
            // 注册一个监听连接状态的listener
            EMClient.getInstance().addClientListener(clientListener);
            multiDeviceListener = new MyMultiDeviceListener();
            EMClient.getInstance().addMultiDeviceListener(multiDeviceListener);
            // 华为推送
            HMSPushHelper.getInstance().getHMSToken(MiMiHomeActivity.this);
        }
    }

    /**
     * Each received message is handed to the notifier, and then the badge and chat list are
     * refreshed; command messages and recalls only refresh. Read receipts, delivery receipts and
     * change events are ignored.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            Log.d(TAG, "onMessageReceived");
            for (EMMessage message : messages) {
                HuanXinHelper.getInstance().getNotifier().onNewMsg(message);
            }
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
            refreshUIWithMessage();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            //消息被撤回
            Log.d(TAG, "onMessageRecalled");
            refreshUIWithMessage();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };
    /**
     * Shows the outcome of a data migration from 2.x to 3.x as a toast, and refreshes the UI only
     * when it succeeded.
     */
    EMClientListener clientListener = new EMClientListener() {
        @Override
        public void onMigrate2x(boolean success) {
            Toast.makeText(MiMiHomeActivity.this, "onUpgradeFrom 2.x to 3.x " + (success ? "success" : "fail"), Toast.LENGTH_LONG).show();
            if (success) {
                refreshUIWithMessage();
            }
        }

    };

    /**
     * Listener callbacks can come from other threads, so the UI work is posted with runOnUiThread.
     * The chat list fragment is refreshed only while page 0 is selected, because other pages do
     * not show it.
     */
    private void refreshUIWithMessage() {
        Log.d(TAG, "refreshUIWithMessage");
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新bottom bar消息未读数
                updateUnreadLabel();
                if (selectedPageIndex == 0 && talkFragment != null) {
                    // 当前页面，如果为聊天历史页面，刷新此页面
                    talkFragment.refresh();
                }
            }
        });
    }


    /**
     * Removes the listeners added in initHX and the location updates; the contact and multi-device
     * listeners are null-checked because initHX is skipped in guest mode.
     */
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        LocationUtils.getInstance(MiMiHomeActivity.this).removeLocationUpdatesListener();
        EMClient.getInstance().removeClientListener(clientListener);
        if (contactListener != null) {
            EMClient.getInstance().contactManager().removeContactListener(contactListener);
        }
        if (multiDeviceListener != null) {
            EMClient.getInstance().removeMultiDeviceListener(multiDeviceListener);
        }
        if (mScreenListener != null) { // null when onCreate finished early (nobody logged in)
            unregisterBroadcastReceiver();
            mScreenListener.stopScreenReceiverListener();
        }


    }

    /**
     * Back, home and the soft-right key start the launcher home intent, so this screen goes to the
     * background instead of being finished here. Back is offered first to JCVideoPlayer.backPress,
     * and when that handles it the key is consumed with true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown  keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
            Log.d(TAG, "do it");
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (JCVideoPlayer.backPress()) {
                    return true;
                }

            }
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return false;
        } else {
            return false;
        }
    }

    /**
     * Screen off calls ScreenManager.startActivity and screen on calls finishActivity;
     * user-present events are ignored.
     */
    private ScreenReceiverUtil.SreenStateListener mScreenListenerer = new ScreenReceiverUtil.SreenStateListener() {

        @Override
        public void onSreenOn() {
            mScreenManager.finishActivity();
        }

        @Override
        public void onSreenOff() {
            mScreenManager.startActivity();
        }

        @Override
        public void onUserPresent() {

        }
    };

    /**
     * Unchecks the previously selected menu item before checking the new one; index must be a
     * valid position in the bottom navigation menu.
     */
    public void selectNavigationItem(int index) {

        bottomNav.getMenu().getItem(selectedPageIndex).setChecked(false);
        selectedPageIndex = index;
        bottomNav.getMenu().getItem(selectedPageIndex).setChecked(true);
    }

    /**
     * Pages 0 to 3 use color_153764 and page 4 uses white. The colour is applied to rootLayout's
     * background, with a fixed top padding of 30 pixels.
     */
    private void setStatusBarColor() {
        int color = android.R.color.white;
        switch (selectedPageIndex) {
            case 0:
                color = R.color.color_153764;
                break;
            case 1:
                color = R.color.color_153764;
                break;
            case 2:
                color = R.color.color_153764;
                break;
            case 3:
                color = R.color.color_153764;
                break;
            case 4:
                color = android.R.color.white;
                break;
        }

        rootLayout.setBackgroundColor(getResources().getColor(color));
        rootLayout.setPadding(0, 30, 0, 0);
    }

    /**
     * Re-posts itself every 1000 ms until homeFragment reports isCreated, then calls toDecodeFile,
     * which works on the path and mode set in toDecode.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            Log.d(TAG, "homeFragment.isCreated =" + homeFragment.isCreated);
            if (!homeFragment.isCreated) {
                handler.postDelayed(this, 1000);

            } else {
                homeFragment.toDecodeFile();
            }
        }
    };

    /**
     * Written by toDecode and read by runnableEncode once the home fragment is ready.
     */
    String encodeFilePath;

    /**
     * Same polling as runnable, but calls toEncodeFile with encodeFilePath.
     */
    Runnable runnableEncode = new Runnable() {
        @Override
        public void run() {

            Log.d(TAG, "homeFragment.isCreated =" + homeFragment.isCreated);
            if (!homeFragment.isCreated) {
                handler.postDelayed(this, 1000);

            } else {
                homeFragment.toEncodeFile(encodeFilePath);
            }
        }
    };

    // Prompts the user to sign in before using this feature
    private void judgeToDo() {
        // The login button starts LoginActivity and finishes this screen; cancel only dismisses,
        // and the caller then leaves the pager where it was.
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true, MiMiHomeActivity.this, MiMiHomeActivity.this);
        dialogPopupWindow.setText("使用此功能需以手机号登录以便收信方验证您的身份").setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
            }
        }).setPositiveBtn("去登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent(MiMiHomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }).show(contentView);
    }

    /**
     * Highlights the tab at position and dims all the others. For position 1, address_btn gets
     * address_icon_d with white text, and the other four get their _u icons with color_9a9fa2
     * text.
     */
    private void changeStatus(int position) {
        for (int i = 0; i < layouts.length; i++) {
            if (i == position) {
                findViewById(layouts[i]).setBackgroundResource(drawableD[i]);
                ((TextView) findViewById(texts[i])).setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                findViewById(layouts[i]).setBackgroundResource(drawableU[i]);
                ((TextView) findViewById(texts[i])).setTextColor(getResources().getColor(R.color.color_9a9fa2));
            }
        }
    }

    /**
     * Maps each tab layout to a pager index and status bar colour. Drawer header items return
     * early without touching the pager. In guest mode, chat, contacts and user show the sign-in
     * prompt and break, and the guard below then returns; encrypt and learn still switch.
     */
    @Override
    public void onClick(View v) {
        // Defaults to 0, so cases that break without setting a tab, such as read_die_time, reach
        // changeStatus with position 0.
        int position = 0;
        switch (v.getId()) {
            case R.id.layout_miliao:
                position = 0;
                if (type != null && type.equals("skip")) {
                    judgeToDo();
                    break;
                }
                selectedPageIndex = 0;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case R.id.layout_address:
                position = 1;
                if (type != null && type.equals("skip")) {
                    judgeToDo();
                    break;
                }
                selectedPageIndex = 1;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case R.id.layout_encry:
                position = 2;
                selectedPageIndex = 2;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case R.id.layout_learn:
                position = 3;
                selectedPageIndex = 3;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case R.id.layout_user:
                position = 4;
                if (type != null && type.equals("skip")) {
                    judgeToDo();
                    break;
                }
                selectedPageIndex = 4;
                StatusBarUtil.setColor(this, Color.parseColor("#8f8f8f"), 0);
                break;
            case R.id.user_layout:
                if (BaseApplication.curUser != null) {
                    Intent intent = new Intent(this, EaseShowBigImageActivity.class);
                    intent.putExtra("objectkey", BaseApplication.curUser.getAccountTelephone());
                    intent.putExtra("icon", BaseApplication.curUser.getAccountIcon());
                    startActivity(intent);
                }
                return;
            case R.id.read_die_time:
                List<String> list = new ArrayList<>();
                list.add("立刻");
                list.add("30分钟");
                list.add("1小时");
                list.add("3小时");
                list.add("6小时");
                list.add("12小时");
                list.add("24小时");
                // Only the chosen label is kept: it is shown in the header and stored under
                // destroy_time, and its index is ignored.
                Utils.onSinglePickerMi(this, "请选择阅后即焚的时间", list, new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_time)).setText(item);
                        SharedPreferenceUtil.setSharedPreference(MiMiHomeActivity.this, "destroy_time", item);
                    }


                });
                break;
            case R.id.acount_safe:
                Intent intent = new Intent(this, UserInfoActivity.class);
                // Request code 200 triggers the header refresh in onActivityResult.
                startActivityForResult(intent, 200);
                return;
            case R.id.vip_center:
                Intent memberIntent = new Intent(this, MemberCenterActivity.class);
                startActivity(memberIntent);
                return;
            case R.id.product_help:
                intent = new Intent(this, TextDetailActivity.class);
                startActivity(intent);
                return;
            case R.id.message_center:
                Intent messageIntent = new Intent(this, MessageCenterActivity.class);
                startActivity(messageIntent);
                return;
            case R.id.about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                return;
            default:
                break;
        }
        Log.d(TAG, "onNavigationItemSelected  selectedPageIndex =" + selectedPageIndex);
        if (type != null && type.equals("skip") && (v.getId() != R.id.layout_learn && v.getId() != R.id.layout_encry)) {
            return;
        }
        changeStatus(position);
        viewPager.setCurrentItem(selectedPageIndex, false);
    }


    /**
     * Maps menu ids to the same pager indices as onClick. It always returns false, so the view
     * does not mark the item itself; setChecked(true) below does it, and only when the switch is
     * allowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.navigation_talk:
                if (type != null && type.equals("skip")) {
                    judgeToDo();
                    break;
                }
                selectedPageIndex = 0;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case R.id.navigation_addresslist:
                if (type != null && type.equals("skip")) {
                    judgeToDo();
                    break;
                }
                selectedPageIndex = 1;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case R.id.navigation_easylearn:
                selectedPageIndex = 3;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case R.id.navigation_usercenter:
                if (type != null && type.equals("skip")) {
                    judgeToDo();
                    break;
                }
                selectedPageIndex = 4;
                StatusBarUtil.setColor(this, Color.parseColor("#8f8f8f"), 0);
                break;
            case R.id.navigation_endecrypt:
                selectedPageIndex = 2;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
        }
        Log.d(TAG, "onNavigationItemSelected  selectedPageIndex =" + selectedPageIndex);
        // In guest mode, only the learning and encrypt items get past this check; any other item
        // leaves the checked item and the pager unchanged.
        if (type != null && type.equals("skip") && (item.getItemId() != R.id.navigation_easylearn && item.getItemId() != R.id.navigation_endecrypt)) {
            return false;
        }
        item.setChecked(true);
        viewPager.setCurrentItem(selectedPageIndex, false);
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tab highlight in step with a page index: it updates selectedPageIndex and the
     * status bar colour, then calls changeStatus. In guest mode, pages 1, 2 and 4 show the sign-in
     * prompt, and only pages 0 and 3 get past the final check.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 1:
                position = 1;
                if (type != null && type.equals("skip")) {
                    judgeToDo();
                    break;
                }
                selectedPageIndex = 1;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case 2:
                position = 2;
                if (type != null && type.equals("skip")) {
                    judgeToDo();
                    break;
                }
                selectedPageIndex = 2;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case 3:
                position = 3;
                selectedPageIndex = 3;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
            case 4:
                position = 4;
                if (type != null && type.equals("skip")) {
                    judgeToDo();
                    break;
                }
                selectedPageIndex = 4;
                StatusBarUtil.setColor(this, Color.parseColor("#8f8f8f"), 0);
                break;
            case 0:
                position = 0;
                selectedPageIndex = 0;
                StatusBarUtil.setColor(this, Color.parseColor("#153764"), 0);
                break;
        }
        Log.d(TAG, "onNavigationItemSelected  selectedPageIndex =" + selectedPageIndex);
        if (type != null && type.equals("skip") && (position != 3 && position != 0)) {
            return;
        }
        changeStatus(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Backs the pager with a plain list: getItem returns the fragment at that index and getCount
     * is the list size, so every fragment must be added before setAdapter.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();

        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    /**
     * The three local actions, covering contact changes, group changes and contact messages, all
     * lead to both badge updates. The receiver is unregistered in onDestroy through
     * unregisterBroadcastReceiver.
     */
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("action_contact_receive_message");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive   " + intent.getAction());

                updateUnreadLabel();
                updateUnreadAddressLable();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 更新未读消息数
     */
    public void updateUnreadLabel() {
        // Counts above 99 show "...", so 150 gives "..." and 7 gives "7". Zero hides the badge
        // with INVISIBLE, which keeps its layout space. The launcher icon badge gets the raw count
        // through ShortcutBadger.
        int count = getUnreadMsgCountTotal();
        Log.d(TAG, "updateUnreadLabel count =" + count);

        if (count > 0) {
            if (count > 99) {
                ((TextView) findViewById(R.id.unread_number)).setText("...");
            } else {
                ((TextView) findViewById(R.id.unread_number)).setText(String.valueOf(count));
            }
            ((TextView) findViewById(R.id.unread_number)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.unread_number)).setVisibility(View.INVISIBLE);
        }
        ShortcutBadger.applyCount(MiMiHomeActivity.this, EMClient.getInstance().chatManager().getUnreadMsgsCount());
    }


    /**
     * Posted to the UI thread because the broadcast receiver and onResume both call it. The
     * contacts dot appears whenever at least one friend invitation has not been received.
     */
    public void updateUnreadAddressLable() {
        runOnUiThread(new Runnable() {
            public void run() {
                int count = getUnreadAddressCountTotal();
                Log.d(TAG, "updateUnreadAddressLable count =" + count);
                if (count > 0) {
                    ((TextView) findViewById(R.id.new_msg_number)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.new_msg_number)).setVisibility(View.INVISIBLE);
                }

            }
        });

    }

    /**
     * Counts invitation rows whose isReceived is 0; flags 0, 1 and 0 give 2, and an empty table
     * gives 0.
     */
    public int getUnreadAddressCountTotal() {
        int unreadAddressCountTotal = 0;
        List<InviteFriendInfo> inviteFriendInfos = DBManager.getInstance(MiMiHomeActivity.this).queryInviteFriendList();
        if (inviteFriendInfos.size() > 0) {
            for (InviteFriendInfo friendInfo : inviteFriendInfos) {
                if (friendInfo.getIsReceived() == 0) {
                    unreadAddressCountTotal++;
                }
            }
        }
        return unreadAddressCountTotal;
    }

    /**
     * 获取未读消息数
     */
    public int getUnreadMsgCountTotal() {
        // Single source for the chat badge; updateUnreadLabel formats this value for the tab.
        return EMClient.getInstance().chatManager().getUnreadMsgsCount();
    }


    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Opens the drawer from the start edge, where the header with the settings toggles is shown.
     */
    public void openNavigationView() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Only contact deletion is handled: if the open ChatActivity is talking to the removed user, a
     * long toast is shown and that chat screen is finished. All other contact events are ignored.
     */
    public class MyContactListener implements EMContactListener {

        @Override
        public void onContactAdded(String username) {
        }

        @Override
        public void onContactDeleted(final String username) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (ChatActivity.activityInstance != null && ChatActivity.activityInstance.toChatUsername != null &&
                            username.equals(ChatActivity.activityInstance.toChatUsername)) {
                        String st10 = getResources().getString(R.string.have_you_removed);
                        // A duration of 1 equals Toast.LENGTH_LONG.
                        Toast.makeText(MiMiHomeActivity.this, ChatActivity.activityInstance.getToChatUsername() + st10, 1).show();

                        ChatActivity.activityInstance.finish();
                    }
                }
            });
        }

        @Override
        public void onContactInvited(String username, String reason) {
        }

        @Override
        public void onFriendRequestAccepted(String username) {
        }

        @Override
        public void onFriendRequestDeclined(String username) {
        }
    }

    /**
     * Contact events are ignored, and of the group events only code 13 is handled.
     */
    public class MyMultiDeviceListener implements EMMultiDeviceListener {

        @Override
        public void onContactEvent(int event, String target, String ext) {

        }

        @Override
        public void onGroupEvent(int event, String target, final List<String> username) {
            switch (event) {
                case 13:
                    // close the open chat screen
                    if (ChatActivity.activityInstance != null) {
                        ChatActivity.activityInstance.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
