/*
 * Base screen for the QR pages, which also carries the app update flow. onCreate locks the window
 * against capture, finishes a duplicate launcher instance, inflates a shared layout with a title
 * bar and a content area, and then calls the hook methods so that subclasses can fill that area,
 * either directly or through a fragment shown by switchFragment. checkUpdate asks the server for
 * the newest version and shows a dialog. Accepting it runs initView, which creates the progress
 * dialog, and then loadFile, which downloads the APK and starts the system installer. A second
 * path, DownLoadTask to initDownLoad, hands the file to the system DownloadManager, and
 * DownloadChangeObserver feeds its progress into the same materialDialog; onDestroy removes that
 * observer and the download again.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.CheckVersionResponse;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.tinker.network.RequestCenter;
import cn.renrevik.easyencryption.tinker.network.listener.DisposeDownloadListener;
import cn.renrevik.easyencryption.ui.activity.SplashActivity;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.view.QrTitleBar;
import cn.renrevik.easyencryption.ui.widgets.view.SwipeRrefreshFragment;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.InstallReceiver;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StatusBarUtil;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mobstat.StatService;
import com.android.volley.VolleyError;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class QrBaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Sent to SplashActivity.handler on every checkUpdate outcome that shows no update dialog
     * (already up to date, parse error, failed request, network error), so the splash screen can
     * move on instead of waiting.
     */
    public static final int CHECK_VERSION_FINISH = 0;
    public static final int REQUEST_PERMISSON_FINISH = 1;
    public RelativeLayout rootLayout;//根布局
    protected QrTitleBar titleBar;
    private LinearLayout contentLayout;//内容根布局
    protected FragmentManager fragmentManager;
    private SwipeRrefreshFragment content_fragment;
    private MaterialDialog materialDialog;
    /**
     * The observer is registered on this URI with descendants included, so a change to any
     * download row fires onChange, which then narrows its query to lastDownloadId.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://downloads/my_downloads");
    /**
     * Id returned by DownloadManager.enqueue in initDownLoad; it stays 0 until then and is used
     * both by the observer query and by the remove call in onDestroy.
     */
    private long lastDownloadId = 0;
    public static boolean isDowning = false;
    DownloadManager dowanloadmanager;
    private DownloadChangeObserver downloadObserver;
    private String NetUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止截屏和录屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        //当系统内存不足，应用会被回收，重新打开会有闪屏问题，在这里杀掉重开的活动
        if (!isTaskRoot()) {
            Log.d(TAG, "!this.isTaskRoot()");
            Intent intent = getIntent();
            if (intent != null) {
                Log.d(TAG, "intent != null");
                String action = intent.getAction();
                // Only an instance that is not the task root and was started by a MAIN plus
                // LAUNCHER intent is finished. The return only leaves this method, so a subclass's
                // onCreate still runs its own code after super.onCreate returns.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    Log.d(TAG, "CATEGORY_LAUNCHER");
                    finish();
                    return;
                }
            }
        } else {
            Log.d(TAG, "this.isTaskRoot()");
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘弹出时平移窗口
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_qr);
        // Registers this activity in the shared list. onDestroy removes it again, and
        // finishAllActivity, used when the update is declined on the splash screen, works from
        // that registry.
        ActivityManager.getInstance().addActivity(this);
        fragmentManager = getSupportFragmentManager();
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        titleBar = (QrTitleBar) findViewById(R.id.titlebar_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        // Order matters here: the title bar is set up first, then createContentView receives
        // contentLayout as its parent and its return value is discarded, so an overriding subclass
        // must attach its own view to that parent; the fragment hook comes last.
        initTitleBar();
        createContentView(contentLayout);
        content_fragment = createContentFragment();
        // The default hook returns null, so no fragment transaction happens unless a subclass
        // supplies a fragment.
        if (content_fragment != null) {
            switchFragment(content_fragment);
        }

        // Tints the status bar with a fixed blue and zero alpha so that it matches the title bar.
        StatusBarUtil.setColor(this, Color.parseColor("#48A9E1"), 0);
    }


    public QrTitleBar getTitleBar() {
        return titleBar;
    }

    protected void initTitleBar() {

    }

    /**
     * The View returned here is ignored by onCreate; only views the override adds to parent appear
     * on screen.
     */
    protected View createContentView(ViewGroup parent) {
        return null;
    }

    protected View createContentView(ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Override to supply the fragment shown in content_layout; onCreate stores it in
     * content_fragment before calling switchFragment.
     */
    protected SwipeRrefreshFragment createContentFragment() {
        return null;
    }

    //主要方法，我设置成了protected方法，可以在子类中重写
    protected void switchFragment(@NonNull SwipeRrefreshFragment destFragment) {
        //当前fragment不是destFragment，或destFragment尚未添加时才切换
        if (!(content_fragment == destFragment && destFragment.isAdded())) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // On the first call from onCreate, content_fragment was already set to destFragment
            // but is not yet added, so nothing is hidden and the fragment is simply added. Later
            // calls with a different fragment hide the old one and show or add the new one,
            // keeping both instances alive.
            if (content_fragment != null && destFragment != content_fragment) {
                fragmentTransaction.hide(content_fragment);
            }

            if (destFragment.isAdded()) {
                fragmentTransaction.show(destFragment);
            } else {
                fragmentTransaction.add(R.id.content_layout, destFragment);
            }
            // The commit is applied asynchronously, but content_fragment is updated at once, so a
            // following call compares against the new fragment.
            fragmentTransaction.commit();
            content_fragment = destFragment;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The StatService onResume and onPause calls are paired per activity so the analytics
        // library can measure time spent on each page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (ActivityManager.listActivity != null) {
            ActivityManager.listActivity.remove(this);
        }
        // The progress dialog is dismissed here so that it is not left attached to a destroyed
        // window.
        if (materialDialog != null && materialDialog.isShowing()) {
            Log.d(TAG, "materialDialog!=null");
            materialDialog.dismiss();
        }
        // dowanloadmanager is only set once initDownLoad gets past its URL check, and the observer
        // is registered in the same call, so both are undone together. DownloadManager.remove
        // cancels the download and deletes its file.
        if (dowanloadmanager != null) {
            Log.d(TAG, "dowanloadmanager!=null");
            getContentResolver().unregisterContentObserver(downloadObserver);
            dowanloadmanager.remove(lastDownloadId);
        }
        super.onDestroy();
    }

    /**
     * 检查更新
     *
     * @param activity
     */
    public void checkUpdate(final Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            Log.d(TAG, "haveInstallPermission =" + haveInstallPermission);
            if (!haveInstallPermission) {
                Log.d(TAG, "requestPermissions  REQUEST_INSTALL_PACKAGES");
            }
        }
        // For a successful response, a null or missing resultObj means the app is up to date.
        // Otherwise resultObj is parsed into a CheckVersionResponse and offered in a popup. Every
        // failure path toasts and, on the splash screen, signals CHECK_VERSION_FINISH.
        VolleyUtil volleyUtil = new VolleyUtil(activity, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String url) {
                if (isSuccess) {
                    try {
                        if (response.isNull("resultObj")) {
                            if (activity instanceof SplashActivity) {
                                if (SplashActivity.handler != null) {
                                    SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
                                }
                            } else {
                                Toast.makeText(BaseApplication.app, R.string.str_is_latest_version, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            JSONObject resJson = response.getJSONObject("resultObj");
                            if (resJson != null) {
                                // Gson maps the resultObj JSON onto CheckVersionResponse; its
                                // version, creation time and note fields make up the dialog text
                                // built below.
                                final CheckVersionResponse response1 = GSonUtil.createGSon().fromJson(resJson.toString(), CheckVersionResponse.class);
                                StringBuffer _sb = new StringBuffer();
                                _sb.append("更新版本：" + response1.getVersionctVersion() + "\n");
                                _sb.append("更新时间：" + response1.getVersionctCreatetime() + "\n");
                                _sb.append("\n");
                                _sb.append(response1.getVersionctNote() + "\n");
                                final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(QrBaseActivity.this).
                                        inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                                        QrBaseActivity.this, QrBaseActivity.this);
                                dialogPopupWindow
                                        .setText("检测到新版本！\n\n" + _sb.toString())



                                        .setNegativeBtn("下次再说", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // When the check runs from the splash screen,
                                                // declining finishes every registered activity and
                                                // so closes the app; anywhere else it only closes
                                                // the popup.
                                                if (activity instanceof SplashActivity) {
                                                    ActivityManager.getInstance().finishAllActivity();
                                                } else {
                                                    dialogPopupWindow.dismiss();
                                                }
                                            }
                                        })
                                        .setPositiveBtn("立即更新", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // initView must run before loadFile, because
                                                // loadFile's progress callback calls setProgress on
                                                // the materialDialog that initView creates.
                                                initView();
                                                loadFile(response1);
                                                dialogPopupWindow.dismiss();
                                            }
                                        })
                                        .show(getWindow().getDecorView());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (activity instanceof SplashActivity) {
                            if (SplashActivity.handler != null) {
                                SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
                            }
                        }
                        Log.d(TAG, "JSONException e");
                        Toast.makeText(BaseApplication.app, "更新失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (activity instanceof SplashActivity) {
                        if (SplashActivity.handler != null) {
                            SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
                        }
                    }
                    Log.d(TAG, "  isSuccess = false");
                    Toast.makeText(BaseApplication.app, "更新失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (activity instanceof SplashActivity) {
                    if (SplashActivity.handler != null) {
                        SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
                    }
                }
                Log.d(TAG, "onErrorResponse");
                Toast.makeText(BaseApplication.app, "更新失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Reloads BaseApplication.curUser from the JSON stored in shared preferences under
        // UserInfo.localStorageKey before the request is sent.
        BaseApplication.curUser = GSonUtil.createGSon().fromJson(SharedPreferenceUtil.getSahrePreference(this,
                UserInfo.localStorageKey), UserInfo.class);

        // The query string sends the installed version code and osType=0 so the server can return
        // the newest version for this platform, or a null resultObj when there is none.
        volleyUtil.getFromService("versionNow=" + BaseApplication.app.getAppVersionCode() +
                "&osType=0", "https://api.example/appVersion/queryMaxVersion", null, activity, false,false);
    }

    /**
     * Alternative download path through the system DownloadManager, reached only via
     * DownLoadTask.run; progress arrives through DownloadChangeObserver rather than a callback.
     */
    private void initDownLoad(CheckVersionResponse response) {
        Log.d(TAG, "initDownLoad");
        NetUrl = response.getVersionctUri();

        // With a null or empty URL it returns before anything is enqueued, so dowanloadmanager
        // stays null and onDestroy skips its cleanup.
        if (TextUtils.isEmpty(NetUrl) || NetUrl.split("/") == null) {
            return;
        }
        Log.d(TAG, "initDownLoad 11111");
        dowanloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(NetUrl));
        // 设置下载文件的地址
        request.setDestinationInExternalFilesDir(this, getApplicationContext().getCacheDir().getAbsolutePath(),"offlinepay.apk");
        Log.d(TAG, "apk  path =" + getApplicationContext().getCacheDir().getAbsolutePath());
        request.setTitle("隐客" + response.getVersionctVersion());
        request.setDescription(response.getVersionctNote());
        request.setMimeType("application/vnd.android.package-archive");
        // 外网下载权限的配置
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        // 是否允许媒体扫描，根据下载的文件类型被加入扫描范围，扫描后就可以在Gallery或者Music中找到下载的文件
        request.allowScanningByMediaScanner();
        // 在系统下载界面中显示该下载
        request.setVisibleInDownloadsUi(true);

        Log.d(TAG, "initDownLoad 2222");
        // The id must be stored before the observer is registered, because onChange filters its
        // query by lastDownloadId.
        lastDownloadId = dowanloadmanager.enqueue(request);
        // The Handler uses the main looper, so onChange runs on the UI thread, where updating
        // materialDialog is allowed.
        downloadObserver = new DownloadChangeObserver(new Handler(getMainLooper()));
        getContentResolver().registerContentObserver(CONTENT_URI, true,
                downloadObserver);
        Log.d(TAG, "initDownLoad 3333");
    }

    /**
     * Registers an InstallReceiver for ACTION_DOWNLOAD_COMPLETE and builds the progress dialog
     * once; later calls reuse the existing dialog. progress(false, 100, false) gives a determinate
     * bar from 0 to 100, and cancelable(false) keeps the user from dismissing it during the
     * download.
     */
    private void initView() {
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        InstallReceiver installReceiver = new InstallReceiver();
        registerReceiver(installReceiver, filter);
        if (materialDialog == null) {
            materialDialog = new MaterialDialog.Builder(this)
                    .title("版本升级")
                    .content("正在下载安装包，请稍候")
                    .progress(false, 100, false)
                    .cancelable(false)
                    .show();

            materialDialog.getContentView().setBackgroundResource(R.drawable.code_text_bg);
        }
    }

    /**
     * Downloads the APK through RequestCenter to encryption.apk in the external cache directory,
     * shows progress in materialDialog and opens the system installer when the download finishes.
     */
    public void loadFile(CheckVersionResponse response) {
        Log.d(TAG, "loadFile");
        Log.d(TAG, "url =" + response.getVersionctUri());
        Log.d(TAG, "path =" + getApplicationContext().getCacheDir().getAbsolutePath() + "/" + "encryption.apk");
        RequestCenter.downloadFile(response.getVersionctUri(), getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/encryption.apk", new DisposeDownloadListener() {
            @Override
            public void onProgress(int progrss) {
                Log.d(TAG, "onProgress --->" + "progrss =" + progrss);
                materialDialog.setProgress(progrss);
            }

            @Override
            public void onSuccess(Object responseObj, boolean isSuccess, String url) {

                Log.d(TAG, "onSuccess --->" + "isSuccess =" + isSuccess);
                Log.d(TAG, "onSuccess --->" + "json =" + url);
                if (materialDialog != null && materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                // On success the listener hands over the saved file as responseObj; if isSuccess
                // is false the dialog simply closes and no installer is started.
                if (isSuccess) {
                    File downloadFile = (File) responseObj;
                    if (downloadFile != null) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        Uri apkFileUri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Log.d(TAG, ">= 24");
                            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            apkFileUri = FileProvider.getUriForFile(getApplicationContext(),
                                    getPackageName() + ".fileprovider", downloadFile);
                            install.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
                        } else {
                            Log.d(TAG, "< 24");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.setDataAndType(Uri.parse("file://" + downloadFile.toString()),
                                    "application/vnd.android.package-archive");

                        }
                        // setFlags above replaces any earlier flags, so FLAG_ACTIVITY_NEW_TASK is
                        // added here for both branches, keeping the read grant on newer devices.
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(install);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                Log.d(TAG, "onFailure");
                if (materialDialog != null && materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
            }
        }, "正在保存...", this, false,true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is first offered to JCVideoPlayer; if the player consumes it, for example to leave
        // full screen, true is returned so the activity stays open. All other keys fall through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (JCVideoPlayer.backPress()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // For the Home key, a MAIN plus HOME intent is started, which brings the launcher to
            // the front.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Polls DownloadManager for the row of lastDownloadId each time the downloads content changes
     * and turns the byte counts into a 0 to 100 value for materialDialog.
     */
    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "onChange");
            Query query = new Query();
            query.setFilterById(lastDownloadId);
            DownloadManager dManager = (DownloadManager) QrBaseActivity.this
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = dManager.query(query);

            if (c != null && c.moveToFirst()) {
                int totalColumn = c
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                int currentColumn = c
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                int totalSize = c.getInt(totalColumn);
                Log.d(TAG, "totalSize =" + totalSize);
                int currentSize = c.getInt(currentColumn);
                Log.d(TAG, "currentSize =" + currentSize);
                // Example: 2,500,000 of 10,000,000 bytes gives 0.25, which is multiplied by 100
                // and rounded to a progress of 25.
                float percent = (float) currentSize / (float) totalSize;
                Log.d(TAG, "percent =" + percent);
                int progress = Math.round(percent * 100);
                Log.d(TAG, "progress =" + progress);

                // materialDialog is only created by initView, so this path expects initView to
                // have run before the download started.
                materialDialog.setProgress(progress);
                c.close();
            }
        }

    }


    /**
     * Runnable wrapper so that initDownLoad can be handed to a thread or Handler; run only
     * forwards the response stored by the constructor.
     */
    public class DownLoadTask implements Runnable {
        private CheckVersionResponse response;

        public DownLoadTask(CheckVersionResponse response) {
            this.response = response;
        }

        @Override
        public void run() {
            initDownLoad(response);
        }
    }
}
