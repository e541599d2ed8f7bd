package cn.renrevik.easyencryption;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import localserver.LocalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app's screens: the local server runs in-process on a free port and
 * the app's "server" setting points at it, as a run on this machine would set it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        // DBManager keeps the first Context it is given; each test has a new application
        Field instance = DBManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityManager.listActivity.clear();
        server = LocalServer.start(0);
        SharedPreferenceUtil.setSharedPreference(RuntimeEnvironment.getApplication(), "server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
