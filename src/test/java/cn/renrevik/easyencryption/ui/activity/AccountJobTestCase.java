package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import localserver.AppApi;
import localserver.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tests of the account screens: a user logged in on an account the local server holds. */
public abstract class AccountJobTestCase extends AppTestCase {

    protected AppState.Account account;

    /** Makes a completed account on the server and stores it as LoginActivity does. */
    protected void logIn(int vipLevel) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppState state = AppApi.of(server).state;
        account = new AppState.Account();
        account.id = state.accounts.size() + 1;
        account.accountTelephone = "13800138000";
        account.accountNickname = "tester";
        account.accountIcon = "13800138000";
        account.accountViplevel = vipLevel;
        account.confirmed = true;
        state.accounts.put(account.id, account);
        UserInfo user = new UserInfo();
        user.setId(account.id);
        user.setAccountTelephone(account.accountTelephone);
        user.setAccountNickname(account.accountNickname);
        user.setAccountIcon(account.accountIcon);
        user.setAccountPwd("");
        user.setAccountViplevel(vipLevel);
        SharedPreferenceUtil.setSharedPreference(RuntimeEnvironment.getApplication(), UserInfo.localStorageKey,
                GSonUtil.createGSon().toJson(user));
        BaseApplication.curUser = user;
    }

    protected MiMiHomeActivity openHome() {
        return homeController().get();
    }

    /** The home screen of the logged-in user; each resume asks the server for the VIP level and quota. */
    protected ActivityController<MiMiHomeActivity> homeController() {
        ActivityController<MiMiHomeActivity> home = Robolectric.buildActivity(MiMiHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MiMiHomeActivity.class).putExtra("type", "login")).setup();
        // passes over what the home screen asks the system for at start (battery optimisation)
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            continue;
        }
        return home;
    }

    /** Taps an entry of the home screen's drawer. */
    protected static void drawer(MiMiHomeActivity home, int id) {
        ((NavigationView) home.findViewById(R.id.navigation)).getHeaderView(0).findViewById(id).performClick();
    }

    /** Starts the screen that the activity asked for, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
