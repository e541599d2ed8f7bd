package cn.renrevik.easyencryption.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.File;
import java.io.InputStream;

import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.ui.activity.AliPayGestureLockActivity;
import cn.renrevik.easyencryption.ui.activity.SplashActivity;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.HuanXinHelper;
import cn.renrevik.easyencryption.utils.LoadUtils;
import cn.renrevik.easyencryption.utils.ServerGlideUrlLoader;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The app: the shared state of the screens (the signed-in user, the QR-system user), the bitmap
 * cache, the chat client and the encrypted files' folder. When the app comes back to the front
 * and the user has a gesture password, the gesture lock is asked for again, except after a
 * camera or picker screen that the app itself opened (isTakePictureOrVideo).
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    public static BaseApplication app;
    public static UserInfo curUser;
    public static QRUserInfo qrUserInfo;
    /** Set before the app opens a camera or picker, so coming back from it doesn't ask for the lock. */
    public static boolean isTakePictureOrVideo = false;
    /** The setting "isupdate" (on unless "0"). */
    public static boolean autoUpdate = true;

    public BitmapCache cache;
    /** The video player that is playing on the decode result screen. */
    public JCVideoPlayerStandard VideoPlaying;

    private int startedActivities = 0;
    private boolean inBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        cache = new BitmapCache();
        LoadUtils.context = this;
        LoadUtils.cache = cache;
        autoUpdate = !"0".equals(SharedPreferenceUtil.getSahrePreference(this, "isupdate"));
        // Encrypted and decrypted files are written here.
        new File(FileRunable.pathDcim).mkdirs();
        HuanXinHelper.getInstance().init(this);
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ServerGlideUrlLoader.Factory());
        registerActivityLifecycleCallbacks(new LockOnReturn());
    }

    public String getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Shows the picture at url (through the "server" setting), from the cache when it is there.
     */
    public void loadNetImage(Context context, final ImageView imageView, final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        ImageRequest request = new ImageRequest(VolleyUtil.getServerUrl(context, url), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                cache.putBitmap(url, bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d(TAG, "no image at " + url);
            }
        });
        VolleyUtil.getRequestQueue(context).add(request);
    }

    /**
     * Bitmaps by URL or path, up to an eighth of the heap.
     */
    public static class BitmapCache extends LruCache<String, Bitmap> {

        public BitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }

        public Bitmap getBitmap(String key) {
            return get(key);
        }

        public void putBitmap(String key, Bitmap bitmap) {
            if (key != null && bitmap != null) {
                put(key, bitmap);
            }
        }

        public void removeBitmap(String key) {
            remove(key);
        }
    }

    /**
     * Counts the started screens: 0 means the app went to the background.
     */
    private class LockOnReturn implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (startedActivities != 1 || !inBackground) {
                return;
            }
            inBackground = false;
            if (isTakePictureOrVideo) {
                isTakePictureOrVideo = false;
            } else if (curUser != null && !StringUtils.isEmpty(curUser.getAccountPwd())
                    && !(activity instanceof AliPayGestureLockActivity) && !(activity instanceof SplashActivity)) {
                Intent intent = new Intent(activity, AliPayGestureLockActivity.class);
                // check 1: after unlocking, the lock screen only closes.
                intent.putExtra("check", 1);
                activity.startActivity(intent);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            if (startedActivities == 0 && !activity.isChangingConfigurations()) {
                inBackground = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
