/*
 * Drives the app's start-up routing with Robolectric and checks which activity each screen starts
 * next, given the preference values stored beforehand. A fresh install is sent to the guide. On
 * the guide's last page, the start button stores isInstalledFirst as "1" and opens the system
 * picker. With isAgree and isInstalledFirst both set, the splash routes to the picker. A stored
 * user on top of those flags routes it to the home screen with type "login". The picker's two
 * buttons start two different screens that share the simple name LoginActivity.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's SplashActivity and the screens it routes to. */
public class SplashActivityTest extends AppTestCase {

    @Test
    public void newInstallAsksConsentThenGuideLeadsToTheSystemPicker() throws Exception {
        Intent next = routeFromSplash();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // Jumps to the last page by index, which is the adapter count minus one, before pressing
        // start.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Runs the main looper's queued work so the page change has settled before the click.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.guide_start).performClick();
        // The start button stores the string "1", the same value the next test seeds to skip the
        // guide.
        assertEquals("1", pref("isInstalledFirst"));
        assertEquals(SystemPickActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedStateChoosesTheNextScreen() throws Exception {
        SharedPreferenceUtil.setSharedPreference(app(), "isAgree", "1");
        SharedPreferenceUtil.setSharedPreference(app(), "isInstalledFirst", "1");
        // Both flags are set but no user is stored yet, so the route stops at the picker.
        assertEquals(SystemPickActivity.class.getName(), routeFromSplash().getComponent().getClassName());

        UserInfo user = new UserInfo();
        user.setAccountTelephone("13900000001");
        // Stores the user as Gson JSON under UserInfo.localStorageKey. Only the phone is set, and
        // that alone changes the route to home.
        SharedPreferenceUtil.setSharedPreference(app(), UserInfo.localStorageKey, new com.google.gson.Gson().toJson(user));
        Intent home = routeFromSplash();
        assertEquals(MiMiHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("login", home.getStringExtra("type"));
        // with a gesture password it opens the lock: GestureLockJobTest
    }

    @Test
    public void systemPickerOpensTheLoginAndTheQrSide() {
        // Camera permission is granted before the picker is built, and the scanner button is then
        // expected to start the QR login screen.
        grantPermissions(Manifest.permission.CAMERA);
        SystemPickActivity pick = Robolectric.buildActivity(SystemPickActivity.class).setup().get();
        pick.findViewById(R.id.system_mimi).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
        // The QR screen has the same simple name as the first LoginActivity, so it is named by its
        // full package.
        pick.findViewById(R.id.system_scanner).performClick();
        assertEquals(cn.renrevik.easyencryption.ui.qRCode.LoginActivity.class.getName(),
                shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
    }
}
