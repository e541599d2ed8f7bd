/*
 * Startup gate. It records a statistics channel and holds the user at a privacy dialog until they
 * agree. After that it either asks them to turn on network location or goes straight to
 * checkUpdate. Every path after consent ends in checkUpdate: location already on, cancel, or
 * return from the settings screen. Routing then waits for CHECK_VERSION_FINISH on the static
 * handler, and doTask opens the next screen after three seconds.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.ui.widgets.dialog.PrivacyDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.WeakHandler;

import com.baidu.mobstat.StatService;

/**
 * Launch screen. It sets the statistics channel, asks for privacy consent, then checks location
 * and updates. doTask chooses the next screen when CHECK_VERSION_FINISH reaches handleMessage.
 */
public class SplashActivity extends BaseActivity implements Handler.Callback {

    private static final String TAG = "MySplash";
    /**
     * Static so that code outside this activity can send CHECK_VERSION_FINISH to start routing. A
     * new handler replaces it each time the content view is created.
     */
    public static WeakHandler handler;
    /**
     * Default channel, saved to the "channel" preference on the first launch that finds no value
     * there.
     */
    public static String CHANNEL = "示例后台升级";
    View contentView;
    private LinearLayout linearLayout;
    /**
     * Request code used only when opening location settings; onActivityResult ignores it and runs
     * checkUpdate for any result.
     */
    private int GPS_REQUEST_CODE = 10;
    private PrivacyDialog privacyDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult  permissions = " + permissions);
        Log.d(TAG, "onRequestPermissionsResult  requestCode = " + requestCode);
        // Any permission result whose request code is not 1000 runs openGPSSettings again; results
        // for 1000 only reach the superclass.
        if (requestCode != 1000) {
            openGPSSettings();
        }

    }

    @Override
    protected View createContentView(ViewGroup container) {
        Log.d(TAG, "createContentView  ");
        // The channel is saved once and read back on later launches, so the statistics service
        // always gets the value that was stored first; both branches pass it to setAppChannel.
        String channel = SharedPreferenceUtil.getSahrePreference(this, "channel");
        Log.d(TAG, "BaiduMobAd_CHANNEL =" + channel);
        if(StringUtils.isEmpty(channel)){
            Log.d(TAG, "channel is empty ");
            channel = CHANNEL;
            SharedPreferenceUtil.setSharedPreference(this, "channel", channel);
            StatService.setAppChannel(this, channel, true);
        }else {
            Log.d(TAG, "channel is not empty ");
            StatService.setAppChannel(this, channel, true);
        }
        Log.d(TAG, "BaiduMobAd_CHANNEL =" + channel);
        // Must exist before the delayed task below and before openGPSSettings, because both post
        // to it.
        handler = new WeakHandler(this);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_splash, container);
        Log.d(TAG, "SDK_INT =" + android.os.Build.VERSION.SDK_INT);
        String isAgree = SharedPreferenceUtil.getSahrePreference(this, "isAgree");
        // Only a user who has already agreed moves on by themselves here. On first launch onResume
        // shows the privacy dialog, and its agree button starts the same openGPSSettings step.
        if(!StringUtils.isEmpty(isAgree) && isAgree.equals("1")){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openGPSSettings();
                }
            }, 500);
        }

        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume  ");
        String isAgree = SharedPreferenceUtil.getSahrePreference(this, "isAgree");
        // This check runs on every resume until "isAgree" is "1"; a showing dialog is not stacked.
        if((StringUtils.isEmpty(isAgree) || !isAgree.equals("1")) && (privacyDialog == null || !privacyDialog.isShowing())){
            privacyDialog = new PrivacyDialog(this);
            privacyDialog.setPositiveBtn("同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is saved before moving on, so later launches skip the dialog and
                    // continue through the delayed openGPSSettings in createContentView.
                    SharedPreferenceUtil.setSharedPreference(SplashActivity.this, "isAgree", "1");
                    openGPSSettings();
                    privacyDialog.dismiss();
                }
            }).setNegativeBtn("暂不使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the splash without routing anywhere; "isAgree" stays unset,
                    // so the next launch asks again.
                    finish();
                }
            }).show();
        }


    }

    /**
     * Picks the next screen in order. No "isInstalledFirst" mark leads to GuidePageActivity; a
     * stored user that does not parse to an object leads to SystemPickActivity; a user with an
     * empty account password leads to MiMiHomeActivity with type "login"; anything else leads to
     * AliPayGestureLockActivity. Example: an earlier install plus a stored user with a password
     * ends on the gesture lock.
     */
    private void doTask() {
        Intent intent;
        String userInfoJson = SharedPreferenceUtil.getSahrePreference(SplashActivity.this, UserInfo.localStorageKey);
        // An empty stored value gives a null curUser. The third branch is reached only after the
        // second found that the stored JSON parses to an object, so curUser is non-null when
        // getAccountPwd is called.
        BaseApplication.curUser = TextUtils.isEmpty(userInfoJson) ? null : GSonUtil.createGSon().fromJson(userInfoJson, UserInfo.class);
        if (StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(SplashActivity.this, "isInstalledFirst"))) {
            //判断是否在此手机安装首次打开
            intent = new Intent(SplashActivity.this, GuidePageActivity.class);

        } else if (GSonUtil.createGSon().fromJson(
                SharedPreferenceUtil.getSahrePreference(
                        SplashActivity.this, UserInfo.localStorageKey
                ), UserInfo.class) == null) {
            //判断是否登录过
            intent = new Intent(SplashActivity.this, SystemPickActivity.class);
        } else if (StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {
            intent = new Intent(SplashActivity.this, MiMiHomeActivity.class);
            intent.putExtra("type", "login");
        } else {
            intent = new Intent(SplashActivity.this, AliPayGestureLockActivity.class);
        }

        final Intent finalIntent = intent;
        // The chosen screen starts after a fixed 3000 ms, and finish removes the splash from the
        // back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(finalIntent);
                finish();
            }
        }, 3000);
    }


    @Override
    public boolean handleMessage(Message msg) {
        Log.d(TAG, "handleMessage what = " + msg.what);
        switch (msg.what) {
            // Only CHECK_VERSION_FINISH starts routing. If it arrives twice, doTask runs twice and
            // schedules two launches. Returning true marks every message as handled.
            case CHECK_VERSION_FINISH:
                doTask();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Reports whether the network location provider is enabled; the GPS provider is not checked.
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        isOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isOpen;
    }

    private void openGPSSettings() {
        if (checkGPSIsOpen()) {
            checkUpdate(SplashActivity.this);
        } else {
            //没有打开则弹出对话框
            final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null)
                    , WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true, this, this);
            dialogPopupWindow
                    .setText("手机还没开启WLAN定位服务，是否去开启？")
                    .setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 关闭提示框
                            dialogPopupWindow.dismiss();
                            checkUpdate(SplashActivity.this);
                        }
                    }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPopupWindow.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                }
            });
            // The popup is shown 500 ms later through the handler, anchored to contentView.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogPopupWindow.show(contentView);
                }
            }, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult  resultCode = " + resultCode);
        Log.d(TAG, "onActivityResult  requestCode = " + requestCode);
        // Runs checkUpdate for any returned request or result code, whether or not location was
        // turned on, so the startup flow always continues.
        checkUpdate(SplashActivity.this);
    }
}
