/*
 * Provides a base activity that opens a screenshot-blocking window with a title bar and content
 * area, and runs an in-app update check, download and install. onCreate lays out activity_base,
 * then calls the overridable hooks initTitleBar, createContentView and createContentFragment in
 * that order, and shows any returned fragment through switchFragment. checkUpdate queries the
 * server and shows a popup; accepting it calls initView to create the shared progress dialog, then
 * loadFile to download and launch the installer. The DownloadManager path (initDownLoad, run by
 * DownLoadTask) feeds progress into the same dialog through DownloadChangeObserver, and onDestroy
 * unregisters that observer and removes the download.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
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
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.CheckVersionResponse;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.tinker.network.RequestCenter;
import cn.renrevik.easyencryption.tinker.network.listener.DisposeDownloadListener;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.view.SwipeRrefreshFragment;
import cn.renrevik.easyencryption.ui.widgets.view.TitleBar;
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

/**
 * Subclasses get their screen by overriding the protected hooks; every hook defaults to doing
 * nothing or returning null.
 */
public class BaseActivity extends AppCompatActivity  {
    private static final String TAG = "BaseActivity";
    /**
     * Holds the fragment currently shown in content_layout; switchFragment reads it to decide what
     * to hide and then replaces it.
     */
    private SwipeRrefreshFragment content_fragment;
    public LinearLayout rootLayout;
    protected TitleBar titleBar;
    private LinearLayout contentLayout;
    protected FragmentManager fragmentManager;

    /**
     * Sent as the message code to SplashActivity.handler whenever a version check ends without
     * showing the update popup.
     */
    public static final int  CHECK_VERSION_FINISH = 0;//检查版本完成
    public static final int REQUEST_PERMISSON_FINISH = 1;//权限申请完成
    private MaterialDialog materialDialog;
    //下载urL
    private String NetUrl  ;
    public static boolean  isDowning = false;
    /**
     * Stays 0 until initDownLoad enqueues a request; the observer filters its query by this id,
     * and onDestroy removes that download.
     */
    private long lastDownloadId = 0;
    DownloadManager dowanloadmanager;
    /**
     * Observed with descendants included, so a change to any row in the system download table
     * wakes DownloadChangeObserver.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private DownloadChangeObserver downloadObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置该属性防止截屏，录屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        // A second instance launched from the launcher icon while this task already has a root
        // finishes at once and returns before layout and ActivityManager registration, so none of
        // the later setup runs for it.
        if(!isTaskRoot()){

            Log.d(TAG, "!this.isTaskRoot()");

            Intent intent = getIntent();

            if (intent != null) {

                Log.d(TAG, "intent != null");

                String action = intent.getAction();

                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {

                    Log.d(TAG, "CATEGORY_LAUNCHER");
                    finish();
                    return;
                }
            }
        }else{

            Log.d(TAG, "this.isTaskRoot()");
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//解决界面顶起问题

        // Window features must be requested before setContentView; doing it after content is added
        // throws a runtime exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_base);

        // onDestroy removes the activity from ActivityManager.listActivity again, and
        // finishAllActivity in the update popup relies on this list.
        ActivityManager.getInstance().addActivity(this);

        fragmentManager = getSupportFragmentManager();

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        titleBar = (TitleBar) findViewById(R.id.titlebar_layout);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        // Runs after the three views are looked up, so an override can already use titleBar.
        initTitleBar();

        // Only MiMiHomeActivity gets the overload carrying the saved state. The returned view is
        // ignored in both branches, so an override has to add its views to the parent itself.
        if(this instanceof MiMiHomeActivity){

            Log.d(TAG, "this instanceof MainActivity");

            createContentView(contentLayout,savedInstanceState);
        }else{

            createContentView(contentLayout);

        }

        // The returned fragment is stored first, so switchFragment sees it as current but not yet
        // added.
        content_fragment = createContentFragment();
        if (content_fragment != null) {
            switchFragment(content_fragment);
        }

        StatusBarUtil.setColor(this,Color.parseColor("#153764"),0);

    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * No-op hook, called once from onCreate after titleBar is available.
     */
    protected void initTitleBar(){

    }

    /**
     * The return value is discarded by onCreate.
     */
    protected View createContentView(ViewGroup parent){

        return null;
    }

    protected View createContentView( ViewGroup parent, Bundle savedInstanceState){

        return null;
    }

    /**
     * Returning null means no fragment is placed in content_layout.
     */
    protected SwipeRrefreshFragment  createContentFragment(){

        return null;
    }

    /**
     * Hides the current fragment, then shows the target if it is already added or adds it
     * otherwise, and records it as current. The call is skipped only when the target is both
     * current and added. Example: in onCreate both references point to the same unadded fragment,
     * so nothing is hidden and the fragment is added.
     */
    protected void switchFragment(@NonNull SwipeRrefreshFragment destFragment) {
        if (content_fragment != destFragment || !destFragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (content_fragment != null) {
                if (destFragment != content_fragment) {
                    transaction.hide(content_fragment);
                }
            }
            if (destFragment.isAdded()) {
                transaction.show(destFragment);
            } else {
                transaction.add(R.id.content_layout, destFragment);
            }

            // commit schedules the transaction rather than running it at once, and throws if
            // called after the activity state has been saved.
            transaction.commit();
            content_fragment = destFragment;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics resume and pause are reported in pairs that follow the activity lifecycle.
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
        if(ActivityManager.listActivity!=null){
            ActivityManager.listActivity.remove(this);
        }

        if(materialDialog!=null&&materialDialog.isShowing()){

            Log.d(TAG, "materialDialog!=null");
            materialDialog.dismiss();
        }

        // The manager is set only by initDownLoad, so the observer unregister and the download
        // removal happen only when that path ran.
        if(dowanloadmanager!=null){

            Log.d(TAG, "dowanloadmanager!=null");
            getContentResolver().unregisterContentObserver(downloadObserver);
            dowanloadmanager.remove(lastDownloadId);
        }

        super.onDestroy();
    }


    /**
     * The activity argument decides the outcome reporting: for SplashActivity, finished or failed
     * checks message its handler and declining closes the app; other activities get toasts
     * instead.
     */
    public void checkUpdate(Activity activity) {

        if (Build.VERSION.SDK_INT >=  26) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            Log.d(TAG, "haveInstallPermission =" + haveInstallPermission);
            if (!haveInstallPermission) {
                Log.d(TAG, "requestPermissions  REQUEST_INSTALL_PACKAGES" );
            }
        }

        VolleyUtil volleyUtil = new VolleyUtil(activity, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if(isSuccess){
                    try {
                        // A missing or null resultObj is treated as "no newer version".
                        if(!jsonObject.isNull("resultObj")){
                            JSONObject resJson = jsonObject.getJSONObject("resultObj");
                            if (resJson != null) {
                                // The popup text is built from the server's version number,
                                // creation time and release note.
                                CheckVersionResponse response = GSonUtil.createGSon().fromJson(resJson.toString(),CheckVersionResponse.class);
                                    StringBuffer _sb = new StringBuffer();
                                    _sb.append("更新版本："+response.getVersionctVersion()+"\n");
                                    _sb.append("更新时间："+response.getVersionctCreatetime()+"\n");
                                    _sb.append("\n");
                                    _sb.append(response.getVersionctNote()+"\n");
                                    final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(BaseActivity.this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT, true,BaseActivity.this,BaseActivity.this);
                                    dialogPopupWindow.setText("检测到新版本！\n\n"+_sb.toString()).setNegativeBtn("下次再说", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Declining on the splash screen finishes every
                                            // registered activity; elsewhere it only dismisses the
                                            // popup.
                                            if(activity  instanceof SplashActivity){
                                                ActivityManager.getInstance().finishAllActivity();
                                            }else{
                                                dialogPopupWindow.dismiss();
                                            }
                                        }
                                    }).setPositiveBtn("立即更新", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // initView must run before loadFile, because
                                            // loadFile's progress callback writes to
                                            // materialDialog without a null check.
                                            initView();
                                            loadFile(response);
                                            dialogPopupWindow.dismiss();
                                        }
                                    }).show(getWindow().getDecorView());
                                return;
                            }

                        }else{

                            if(activity instanceof SplashActivity ){
                                if(SplashActivity.handler!=null){
                                    SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
                                }
                            }else{
                                Toast.makeText(BaseApplication.app,R.string.str_is_latest_version,Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (JSONException e) {
                        // Reached when resultObj is present but not a JSON object. A splash caller
                        // is still messaged, and every caller sees the failure toast.
                        e.printStackTrace();
                        if(activity instanceof SplashActivity ){
                            if(SplashActivity.handler!=null){
                                SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
                            }
                        }
                        Log.d(TAG, "JSONException e");
                        Toast.makeText(BaseApplication.app,"更新失败",Toast.LENGTH_SHORT).show();
                    }
                }else{

                    if(activity instanceof SplashActivity ){
                        if(SplashActivity.handler!=null){
                            SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
                        }
                    }
                    Log.d(TAG, "  isSuccess = false");
                    Toast.makeText(BaseApplication.app,"更新失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(activity instanceof SplashActivity ){

                    if(SplashActivity.handler!=null){
                        SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
                    }
                }
                Log.d(TAG, "onErrorResponse");
                Toast.makeText(BaseApplication.app,"更新失败",Toast.LENGTH_SHORT).show();
            }
        });
        // The stored user is re-read from shared preferences before each check.
        BaseApplication.curUser = GSonUtil.createGSon().fromJson(SharedPreferenceUtil.getSahrePreference(this, UserInfo.localStorageKey), UserInfo.class);;
        // Sends the installed version code with osType=0 as the query string.
        volleyUtil.getFromService("versionNow=" + BaseApplication.app.getAppVersionCode() + "&osType=0", "http://updates.example/appVersion/queryMaxVersion", null,activity,false,false);
    }


    /**
     * Does nothing when the response carries no download URI; otherwise enqueues a system download
     * and starts watching its progress.
     */
    private void initDownLoad(CheckVersionResponse response) {

        Log.d(TAG, "initDownLoad");

        NetUrl = response.getVersionctUri();
        if(!TextUtils.isEmpty(NetUrl)&&NetUrl.split("/")!=null){


            Log.d(TAG, "initDownLoad 11111");

            dowanloadmanager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new  DownloadManager.Request(Uri.parse(NetUrl));
            // 设置下载文件存放的路径
            request.setDestinationInExternalFilesDir(this,
                    getApplicationContext().getCacheDir().getAbsolutePath() , "offlinepay.apk");

            Log.d(TAG, "apk  path ="+getApplicationContext().getCacheDir().getAbsolutePath());

            request.setTitle("隐客"+response.getVersionctVersion());
            request.setDescription(response.getVersionctNote());
            request.setMimeType("application/vnd.android.package-archive");
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // 设置为可被媒体扫描器找到
            request.allowScanningByMediaScanner();
            // 设置为可见和可管理
            request.setVisibleInDownloadsUi(true);
            // 获取下载任务ID
            Log.d(TAG, "initDownLoad 2222");
            // The id is kept so the observer can query this one download and onDestroy can remove
            // it.
            lastDownloadId = dowanloadmanager.enqueue(request);
            // The handler runs on the main looper, so onChange executes on the UI thread where it
            // updates the dialog.
            downloadObserver = new DownloadChangeObserver(new Handler(getMainLooper()));

            getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
            Log.d(TAG, "initDownLoad 3333");

        }

    }

    /**
     * Turns download-table change notifications into a percentage on the shared progress dialog.
     */
    class DownloadChangeObserver extends ContentObserver {


        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "onChange");

            DownloadManager.Query query = new  DownloadManager.Query();
            query.setFilterById(lastDownloadId);
            DownloadManager dManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = dManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int currentColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalSize = cursor.getInt(totalColumn);
                Log.d(TAG, "totalSize ="+totalSize);
                int currentSize = cursor.getInt(currentColumn);
                Log.d(TAG, "currentSize ="+currentSize);
                // Example: 2,500,000 of 10,000,000 bytes gives 0.25, which rounds to a progress of
                // 25 out of the dialog's maximum of 100.
                float percent = (float)currentSize / (float)totalSize;
                Log.d(TAG, "percent ="+percent);
                int progress = Math.round(percent * 100);
                Log.d(TAG, "progress ="+progress);
                //更新数据
                materialDialog.setProgress(progress);
                cursor.close();
            }
        }
    }

    /**
     * Wraps initDownLoad so it can be passed around as a Runnable.
     */
    public class DownLoadTask implements Runnable {
        private CheckVersionResponse response;

        public DownLoadTask(CheckVersionResponse response){
            this.response = response;
        }

        @Override
        public void run() {
            initDownLoad(response);
        }
    }

    /**
     * Registers an InstallReceiver for download-complete broadcasts on every call. The progress
     * dialog is built only once (maximum 100, not cancelable) and later calls reuse it.
     */
    private void initView(){
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        InstallReceiver installReceiver = new InstallReceiver();
        registerReceiver(installReceiver, intentFilter);
        if(materialDialog == null){

            materialDialog = new MaterialDialog.Builder(this)
                    .title("版本升级")
                    .content("正在下载安装包，请稍候")
                    .progress(false, 100, false)
                    .cancelable(false)
                    .show();
            materialDialog.getContentView().setBackgroundResource(R.drawable.code_text_bg);
        }

    }

    public void loadFile(final CheckVersionResponse response) {
        Log.d(TAG, "loadFile");
        Log.d(TAG, "url ="+ response.getVersionctUri());
        Log.d(TAG, "path ="+getApplicationContext().getCacheDir().getAbsolutePath() + "/encryption.apk");
        // The APK is written to encryption.apk in the external cache directory.
        RequestCenter.downloadFile(response.getVersionctUri(), getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/encryption.apk", new DisposeDownloadListener() {
            @Override
            public void onProgress(int progrss) {
                Log.d(TAG, "onProgress --->progrss ="+progrss);
                // Progress values go straight to a dialog whose maximum is 100.
                materialDialog.setProgress(progrss);
            }

            @Override
            public void onSuccess(Object responseObj,boolean isSuccess, String json) {

                Log.d(TAG, "onSuccess --->isSuccess ="+isSuccess);
                Log.d(TAG, "onSuccess --->json ="+json);

                if(materialDialog != null &&materialDialog.isShowing()){
                    materialDialog.dismiss();
                }

                if(isSuccess){
                    // On success the listener delivers the saved file as the response object.
                    File apkFile = (File)responseObj;
                    if(apkFile != null){

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        Uri uri = null;
                        if (Build.VERSION.SDK_INT >= 24) {
                            Log.d(TAG, ">= 24");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".fileprovider", apkFile);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        }else{
                            Log.d(TAG, "< 24");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                                    "application/vnd.android.package-archive");
                        }

                        // addFlags keeps the read grant set above, so both branches end up with
                        // NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

            }
            @Override
            public void onFailure(Object reasonObj) {
                Log.d(TAG, "onFailure");
                if(materialDialog != null &&materialDialog.isShowing()){
                    materialDialog.dismiss();
                }
            }
        }, "正在保存...",this, false , true);
    }


    /**
     * Every key reaches super.onKeyDown except a back press the video player consumes. Home
     * additionally starts the launcher home screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // The video player gets the back press first; when it returns true the event is
                // consumed here.
                if (JCVideoPlayer.backPress()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:

                break;
            case KeyEvent.KEYCODE_HOME:
                Intent travel = new Intent();
                travel.setAction(Intent.ACTION_MAIN);
                travel.addCategory(Intent.CATEGORY_HOME);
                startActivity(travel);

                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
