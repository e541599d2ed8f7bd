package cn.renrevik.easyencryption.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import localserver.AppState;

import static org.robolectric.Shadows.shadowOf;

/** Base of the encryption jobs' tests: a signed-in user on the home screen, and the hands of the user and of other apps. */
public abstract class EncryptionJobTestCase extends AppTestCase {

    protected AppState.Account account;
    protected ActivityController<MiMiHomeActivity> homeController;

    @Before
    public void signIn() {
        account = account(ME, "tester");
        storeAsLoggedIn(account);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the home screen as the login does and waits for its account and quota check. */
    protected MiMiHomeActivity openHome() throws Exception {
        homeController = openHomeAsLoginDoes();
        waitFor(() -> !pref("cansend").isEmpty());
        return homeController.get();
    }

    protected static <T extends Fragment> T fragment(MiMiHomeActivity home, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The key pad opens a second after the home screen got a file from another app. */
    protected static void keypadOpens() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Half a second of recording on the mic button. */
    protected static void recordHalfASecond(View mic) {
        long t = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The intent of the latest activity started since the last call, or null (all are dropped). */
    protected static Intent lastStarted(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return last;
    }

    /** Encrypts a file of shared storage with the key 135790 through a button of the home screen that picks a file. */
    protected static void encryptPicked(MiMiHomeActivity home, View button, String path, byte[] data) throws Exception {
        button.performClick();
        pick(home, storageFile(path, data));
        typeKey("135790");
    }

    /** A file as another app would leave it in shared storage. */
    protected static File storageFile(String path, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }
}
