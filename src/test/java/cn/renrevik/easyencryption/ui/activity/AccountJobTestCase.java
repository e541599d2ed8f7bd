package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import localserver.AppState;

import static org.robolectric.Shadows.shadowOf;

/** Tests of the account screens: a user logged in on an account the local server holds. */
public abstract class AccountJobTestCase extends AppTestCase {

    protected AppState.Account account;

    /** Makes a completed account on the server and stores it as LoginActivity does. */
    protected void logIn(int vipLevel) {
        grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        account = account("13800138000", "tester");
        account.accountViplevel = vipLevel;
        BaseApplication.curUser = storeAsLoggedIn(account);
    }

    protected MiMiHomeActivity openHome() {
        return homeController().get();
    }

    /** The home screen of the logged-in user; each resume asks the server for the VIP level and quota. */
    protected ActivityController<MiMiHomeActivity> homeController() {
        ActivityController<MiMiHomeActivity> home = openHomeAsLoginDoes();
        // passes over what the home screen asks the system for at start (battery optimisation)
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            continue;
        }
        return home;
    }

    /** Opens a screen from an entry of the home screen's drawer. */
    protected <T extends Activity> T openFromDrawer(int entry, Class<T> screen) {
        MiMiHomeActivity home = openHome();
        drawer(home).findViewById(entry).performClick();
        return openNext(home, screen);
    }

    /** Opens a screen from a row of the home screen's user page. */
    protected <T extends Activity> T openFromUserPage(int row, Class<T> screen) {
        MiMiHomeActivity home = openHome();
        home.findViewById(R.id.layout_user).performClick();
        home.findViewById(row).performClick();
        return openNext(home, screen);
    }
}
