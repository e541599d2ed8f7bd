/*
 * Tests SMS-code login end to end: a phone number and code are typed into LoginActivity, login is
 * tapped, and the test checks which screen starts next and what the local `server` and the stored
 * user then hold. A new number is sent to profile completion. A registered number goes to the home
 * screen, or to the gesture lock once its account has a gesture password. Empty input and a wrong
 * code are refused and no account is created. Each login attempt builds its own activity, so each
 * started intent is read from that instance's shadow.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import localserver.AppApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends AccountJobTestCase {

    /**
     * No account exists for this number on the server before these tests run; the refusal test
     * asserts that none exists after a wrong code either.
     */
    private static final String NEW_PHONE = "13912345678";

    /** The login screen with the phone and code typed, login tapped. */
    private LoginActivity logInWith(String phone, String code) {
        // setup() runs create, start and resume, so the views exist before anything is typed. The
        // click only starts the login, so callers wait for a started activity or a popup.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.num_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.verify_edit)).setText(code);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void smsCodeLoginOfANewAccountAsksForItsProfile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.num_edit)).setText(NEW_PHONE);
        final TextView getCode = login.findViewById(R.id.get_text);
        getCode.performClick();
        // The toast appears only after the server replies. From then on the button is unclickable
        // and counts down. The pattern accepts any value from 50 to 59 seconds, so the check holds
        // however many ticks have already passed.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isClickable());
        waitFor(() -> getCode.getText().toString().matches("5\\d秒后可重新发送"));

        ((EditText) login.findViewById(R.id.verify_edit)).setText(AppApi.of(server).smsCode(NEW_PHONE));
        login.findViewById(R.id.login_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(LoginPerfectInfoActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NEW_PHONE, BaseApplication.curUser.getAccountTelephone());
        assertTrue(AppApi.of(server).state.account(NEW_PHONE).online);
    }

    @Test
    public void loginOfARegisteredAccountOpensHomeOrTheLock() throws Exception {
        // The stored user is later asserted to have VIP level 1, matching this argument.
        logIn(1);
        SharedPreferenceUtil.setSharedPreference(RuntimeEnvironment.getApplication(), "opentime", "1");
        // The code is planted directly in the server's map, which skips the get-code step.
        AppApi.of(server).state.smsCodes.put(account.accountTelephone, "123456");
        LoginActivity login = logInWith(account.accountTelephone, "123456");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MiMiHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("login", home.getStringExtra("type"));
        assertTrue(login.isFinishing());
        UserInfo stored = storedUser();
        assertEquals(account.id, stored.getId());
        assertEquals(1, stored.getAccountViplevel());

        // a gesture password set on the account: the lock comes first
        account.accountPwd = "01258";
        AppApi.of(server).state.smsCodes.put(account.accountTelephone, "654321");
        // A new code and a new activity are used, so this attempt's started intent is not mixed up
        // with the first one's.
        LoginActivity again = logInWith(account.accountTelephone, "654321");
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(AliPayGestureLockActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPhoneOrWrongCodeIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the phone field empty, both buttons only toast. The empty smsCodes map shows that
        // no code was requested from the server.
        login.findViewById(R.id.get_text).performClick();
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("手机号或者验证码为空", ShadowToast.getTextOfLatestToast());
        assertTrue(AppApi.of(server).state.smsCodes.isEmpty());

        AppApi.of(server).state.smsCodes.put(NEW_PHONE, "123456");
        LoginActivity wrong = logInWith(NEW_PHONE, "111111");
        // A wrong code is reported in a popup, not a toast, and only after the server replies.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        assertEquals("验证码错误", popupText());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(AppApi.of(server).state.account(NEW_PHONE));
    }
}
