/*
 * Checks the keep-alive parts that home starts: a periodic job, a daemon service and a player
 * service. It also checks a one-pixel activity opened on screen off and closed on screen on. The
 * single test resets the two managers' static instances, signs in, and reads pending jobs and
 * started services from the Robolectric shadows. It then drives each service by hand to check its
 * start and clean stop. It ends by destroying home and checking that no screen-off receiver is
 * left registered.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jiangdg.AliveJobService;
import com.jiangdg.JobSchedulerManager;
import com.jiangdg.SinglePixelActivity;
import com.jiangdg.service.DaemonService;
import com.jiangdg.service.PlayerMusicService;
import com.jiangdg.utils.ScreenManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.renrevik.easyencryption.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeepAliveJobTest extends AppTestCase {

    @Test
    public void homeStartsTheKeepAlivePartsAndTheyStopCleanly() throws Exception {
        // the two managers keep the first application they are given; each test has a new one
        for (Class<?> c : new Class<?>[]{JobSchedulerManager.class, ScreenManager.class}) {
            // The static field named instance is found by reflection and set to null, so the
            // manager is built again with this test's application.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MiMiHomeActivity> home = signInWithAFriend();

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Only the first pending job is checked: it must run AliveJobService and repeat.
        assertEquals(AliveJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
        Set<String> started = new HashSet<>();
        // Every started service is drained into a set, so the checks do not depend on start order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(DaemonService.class.getName()));
        assertTrue(started.contains(PlayerMusicService.class.getName()));

        // screen off opens the one-pixel activity, screen on closes it
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The empty loop above drained earlier activity starts, so the next one must come from
        // this broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pixelIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SinglePixelActivity.class.getName(), pixelIntent.getComponent().getClassName());
        Activity pixel = Robolectric.buildActivity(SinglePixelActivity.class, pixelIntent).setup().get();
        // The one-pixel activity's window is 1 wide.
        assertEquals(1, pixel.getWindow().getAttributes().width);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pixel.isFinishing());

        // the job starts the daemon again; the daemon runs in front with its notice; the player stops its thread
        AliveJobService job = Robolectric.buildService(AliveJobService.class).create().get();
        // onStartJob returns false, so the job reports no work left running, yet it has started
        // the daemon again.
        assertFalse(job.onStartJob(null));
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Flags 0 and start id 1 run one start command, which puts the daemon in front with a
        // notification.
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(daemon.get()).getLastForegroundNotification());
        daemon.destroy();
        assertTrue(shadowOf(daemon.get()).isForegroundStopped());
        ServiceController<PlayerMusicService> player = Robolectric.buildService(PlayerMusicService.class).create().startCommand(0, 1);
        // The player's work runs on a thread of this name, found among live threads.
        Thread playing = findThread("PlayerMusicService");
        assertNotNull(playing);
        player.destroy();
        // Destroying the player must end its thread; the join waits at most 5000 ms before
        // checking.
        playing.join(5000);
        assertFalse(playing.isAlive());

        // leaving the home screen stops listening to the screen
        home.pause().stop().destroy();
        // After home is destroyed no registered receiver may still match screen-off.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF));
        }
    }

    /**
     * Scans all live threads and returns the first whose name matches exactly, or null if none.
     */
    private static Thread findThread(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (name.equals(t.getName())) {
                return t;
            }
        }
        return null;
    }
}
