/*
 * Exercises the gesture lock: setting a pattern by drawing it twice, unlocking from the splash,
 * turning the gesture off from the drawer, resetting it with an SMS code, and the lock shown when
 * the app returns from the background. Patterns are drawn by draw as one touch stroke over the
 * lock view's 3x3 grid. The stored password is the string of the point indices touched. Each test
 * logs in with a chosen password through logInWithGesture, which updates the server account and
 * the stored logged-in user together. The before hook clears the picker flag, since a set flag
 * suppresses the lock on return.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jungly.gridpasswordview.GridPasswordView;
import com.wangnan.library.GestureLockView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import localserver.AppApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GestureLockJobTest extends AccountJobTestCase {

    /**
     * Used to build intents for the lock and to write shared preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noPickerOpen() {
        // A static flag would carry over between tests; when set, a return to the app shows no
        // lock and the flag is cleared.
        BaseApplication.isTakePictureOrVideo = false;
    }

    /** Logs in an account whose gesture password is pwd ("" for none), as LoginActivity stores it. */
    private void logInWithGesture(String pwd) {
        logIn(0);
        // The password is set on the server account before the user is stored, so both hold the
        // same value.
        account.accountPwd = pwd;
        BaseApplication.curUser = storeAsLoggedIn(account);
    }

    /** Draws a pattern over the lock's 3x3 points (0 to 8 row by row) as one finger stroke. */
    static void draw(AliPayGestureLockActivity lock, int... points) {
        GestureLockView view = lock.findViewById(R.id.glv);
        // The grid is a square of three cells fitted to the shorter side and centred; for a
        // 900x1200 view, cell is 300, left 0 and top 150.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2;
        float top = (view.getHeight() - cell * 3) / 2;
        // All events share one timestamp, so the stroke carries no timing.
        long now = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < points.length; i++) {
            // Column is index mod 3 and row is index div 3, aiming at the cell centre; in the
            // 900x1200 example, point 5 gives x 750 and y 600.
            x = left + cell * (points[i] % 3 + 0.5f);
            y = top + cell * (points[i] / 3 + 0.5f);
            // The first point presses down and the rest move, so the whole pattern is a single
            // stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at the last point ends the stroke and lets the lock check the pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void drawingAPatternTwiceSetsTheGesturePassword() throws Exception {
        // An empty password opens the lock in set mode, which asks for the pattern twice.
        logInWithGesture("");
        AliPayGestureLockActivity lock = open(new Intent(app, AliPayGestureLockActivity.class));
        assertEquals("设置应用解锁密码", text(lock, R.id.tv_current_passord));
        draw(lock, 0, 1, 2, 5, 8);
        assertEquals("再次设置应用解锁密码", text(lock, R.id.tv_current_passord));
        draw(lock, 0, 1, 2, 5, 8);
        waitFor(() -> shadowOf(lock).peekNextStartedActivity() != null);
        // The password is the touched indices as digits: 0,1,2,5,8 becomes "01258".
        assertEquals("01258", account.accountPwd);
        assertEquals("01258", storedUser().getAccountPwd());
        assertEquals(MiMiHomeActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void splashWithAStoredGestureOpensTheLockThatUnlocksToHome() throws Exception {
        logInWithGesture("01258");
        // With no current user, the splash has to read the stored logged-in user.
        BaseApplication.curUser = null;
        // Both flags are set to "1" so the splash routes on the stored gesture.
        SharedPreferenceUtil.setSharedPreference(app, "isAgree", "1");
        SharedPreferenceUtil.setSharedPreference(app, "isInstalledFirst", "1");
        Intent route = routeFromSplash();
        assertEquals(AliPayGestureLockActivity.class.getName(), route.getComponent().getClassName());
        AliPayGestureLockActivity lock = open(route);
        assertEquals("输入应用解锁密码", text(lock, R.id.tv_current_passord));
        draw(lock, 0, 1, 2, 5, 8);
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(lock).getNextStartedActivity();
        assertEquals(MiMiHomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is told it was reached as a login.
        assertEquals("login", home.getStringExtra("type"));
    }

    @Test
    public void drawerSwitchTurnsTheGestureOff() throws Exception {
        logInWithGesture("01258");
        MiMiHomeActivity home = openHome();
        View drawer = drawer(home);
        // With a gesture set, the switch first asks for it; drawing it right clears the password
        // on the server and in storage.
        drawer.findViewById(R.id.t_switch_shoushi).performClick();
        AliPayGestureLockActivity lock = openNext(home, AliPayGestureLockActivity.class);
        draw(lock, 0, 1, 2, 5, 8);
        waitFor(lock::isFinishing);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("", account.accountPwd);
        assertEquals("", storedUser().getAccountPwd());

        // with no gesture set, the switch leads to setting one by SMS
        drawer.findViewById(R.id.t_switch_shoushi).performClick();
        assertEquals(ForgetPasswardActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenGestureIsResetWithAnSmsCode() throws Exception {
        logInWithGesture("01258");
        AliPayGestureLockActivity lock = open(new Intent(app, AliPayGestureLockActivity.class));
        lock.findViewById(R.id.forget).performClick();
        ForgetPasswardActivity forget = openNext(lock, ForgetPasswardActivity.class);
        forget.findViewById(R.id.veriftNum).performClick();
        // The code is only entered after the send reply, unlike the next test, so the server has
        // already issued it.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((GridPasswordView) forget.findViewById(R.id.gridPasswordView)).setPassword(AppApi.of(server).smsCode(account.accountTelephone));
        forget.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        // An accepted code also finishes the lock that led to the reset screen.
        assertTrue(lock.isFinishing());

        AliPayGestureLockActivity reset = openNext(forget, AliPayGestureLockActivity.class);
        assertEquals("重新设置应用解锁密码", text(reset, R.id.tv_current_passord));
        // The reset screen uses set mode, so the new pattern is drawn twice.
        draw(reset, 6, 3, 0, 1, 2);
        draw(reset, 6, 3, 0, 1, 2);
        waitFor(() -> "更改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("63012", account.accountPwd);
        assertEquals("63012", BaseApplication.curUser.getAccountPwd());
        assertEquals(MiMiHomeActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCodeSubmittedBeforeTheSendReplyDoesNotResetTheGesture() throws Exception {
        logInWithGesture("01258");
        ForgetPasswardActivity forget = Robolectric.buildActivity(ForgetPasswardActivity.class).setup().get();
        forget.findViewById(R.id.veriftNum).performClick();
        ((GridPasswordView) forget.findViewById(R.id.gridPasswordView)).setPassword("654321");
        forget.findViewById(R.id.submitBtn).performClick();
        // Polls until either toast appears; the check below then requires the send reply to be the
        // latest, with no verification after it.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()) || "验证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The early code leads nowhere.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    /** The gesture lock among the screens that activity started since the last look, or null. */
    private static Intent lockStartedBy(Activity activity) {
        Intent lock = null;
        // The loop drains every started intent, so a later call only sees screens started after
        // this one, and the last lock wins.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AliPayGestureLockActivity.class.getName())) {
                lock = next;
            }
        }
        return lock;
    }

    @Test
    public void returningToTheAppAsksForTheGestureThenOnlyCloses() throws Exception {
        logInWithGesture("01258");
        ActivityController<MiMiHomeActivity> home = openHomeAsLoginDoes();
        // Opening home after login asks for no lock.
        assertNull(lockStartedBy(home.get()));
        // A full background round trip brings up the lock.
        home.pause().stop().restart().resume();
        Intent intent = lockStartedBy(home.get());
        // The lock is started with "check" 1.
        assertEquals(1, intent.getIntExtra("check", 0));
        ActivityController<AliPayGestureLockActivity> lock = Robolectric.buildActivity(AliPayGestureLockActivity.class, intent).setup();
        draw(lock.get(), 0, 1, 2, 5, 8);
        assertTrue(lock.get().isFinishing());
        // In check mode a right pattern only finishes the lock and starts no other screen.
        assertNull(shadowOf(lock.get()).getNextStartedActivity());
        // The lock is torn down so it does not linger into the next round trip.
        lock.pause().stop().destroy();

        // back from a picker the app opened: no lock
        BaseApplication.isTakePictureOrVideo = true;
        home.pause().stop().restart().resume();
        assertNull(lockStartedBy(home.get()));
        // The flag is used once: it is cleared on the return it suppresses.
        assertFalse(BaseApplication.isTakePictureOrVideo);
    }

    @Test
    public void wrongOrMismatchedPatternsAndWrongCodesAreRefused() throws Exception {
        logInWithGesture("01258");
        AliPayGestureLockActivity lock = open(new Intent(app, AliPayGestureLockActivity.class));
        // no "submit" on the unlock screen: it would store the wrong pattern as the new password
        assertEquals(View.GONE, lock.findViewById(R.id.submit).getVisibility());
        // A pattern other than "01258" is refused with a toast and the lock stays open.
        draw(lock, 0, 3, 6);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());

        ForgetPasswardActivity forget = Robolectric.buildActivity(ForgetPasswardActivity.class).setup().get();
        ((GridPasswordView) forget.findViewById(R.id.gridPasswordView)).setPassword("12");
        forget.findViewById(R.id.submitBtn).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // A known code is stored so "654321" reaches the server and is rejected there, shown in a
        // popup instead of a toast.
        AppApi.of(server).state.smsCodes.put(account.accountTelephone, "123456");
        ((GridPasswordView) forget.findViewById(R.id.gridPasswordView)).setPassword("654321");
        forget.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        assertEquals("验证码错误", popupText());
        assertNull(shadowOf(forget).getNextStartedActivity());

        // Logs in again with no password so the lock opens in set mode.
        logInWithGesture("");
        AliPayGestureLockActivity setting = open(new Intent(app, AliPayGestureLockActivity.class));
        draw(setting, 0, 1, 2);
        // A second pattern unlike the first is refused and nothing is stored.
        draw(setting, 0, 4, 8);
        assertEquals("与上次设置密码不相同，请再设置", ShadowToast.getTextOfLatestToast());
        assertEquals("", account.accountPwd);
    }
}
