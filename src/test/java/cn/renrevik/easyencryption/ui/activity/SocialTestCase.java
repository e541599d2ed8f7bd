package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

/** The contacts and tutorial tests' start: accounts on the local server and the app's user logged in on one. */
public abstract class SocialTestCase extends AppTestCase {
    protected static final String ME = "13800000001";

    /** A completed account on the server (as confirmLogin leaves it). */
    protected AppState.Account account(String phone, String nickname) {
        AppState state = AppApi.of(server).state;
        AppState.Account account = new AppState.Account();
        account.id = state.accounts.size() + 1;
        account.accountTelephone = phone;
        account.accountNickname = nickname;
        account.accountIcon = phone;
        account.confirmed = true;
        state.accounts.put(account.id, account);
        return account;
    }

    protected void befriend(AppState.Account a, AppState.Account b) {
        AppApi.of(server).state.friendsOf(a.id).add(b.id);
        AppApi.of(server).state.friendsOf(b.id).add(a.id);
    }

    /** Stores the user as LoginActivity does. */
    protected void signIn(AppState.Account account) {
        UserInfo user = new UserInfo();
        user.setId(account.id);
        user.setAccountTelephone(account.accountTelephone);
        user.setAccountNickname(account.accountNickname);
        user.setAccountIcon(account.accountIcon);
        user.setAccountPwd("");
        SharedPreferenceUtil.setSharedPreference(RuntimeEnvironment.getApplication(), UserInfo.localStorageKey,
                GSonUtil.createGSon().toJson(user));
        BaseApplication.curUser = null;
    }

    /** The home screen as the login opens it (it logs in to the chat). */
    protected MiMiHomeActivity openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiMiHomeActivity.class).putExtra("type", "login");
        return Robolectric.buildActivity(MiMiHomeActivity.class, intent).setup().get();
    }

    /** Starts the screen that from started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(intent, type);
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until from starts a screen of the given class (answers come from the network), and returns its intent. */
    protected static Intent awaitStart(final Activity from, final Class<? extends Activity> type) throws Exception {
        waitFor(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the positive button of the DialogPopupWindow shown last. */
    protected static void confirmPopup() {
        popup().getContentView().findViewById(R.id.sure).performClick();
    }
}
