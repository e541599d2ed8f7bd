/*
 * Drives the SMS login screen against the local server. Each login requests a code, reads the code
 * the server recorded for the phone and types it in. The tests check three things: which screen
 * each seeded user's role is sent to, that the last stored user survives a cleared in-memory user,
 * and that logout empties both the stored preference and the in-memory user. A wrong code or an
 * unregistered number gets a popup and leaves nobody logged in.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.Manifest;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.ui.activity.SystemPickActivity;
import localserver.QrApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrLoginJobTest extends QrJobTestCase {

    /** Asks the code for the phone, logs in with the given code (null: the one sent) and returns the login screen. */
    private LoginActivity logIn(String phone, String code) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.num_edit)).setText(phone);
        login.findViewById(R.id.get_text).performClick();
        // The wait ends only once the server holds a code for this phone and the get-code button
        // has stopped being clickable. Only then can the code be read back from the server for the
        // next step.
        waitFor(() -> QrApi.of(server).smsCode(phone) != null && !login.findViewById(R.id.get_text).isClickable());
        ((EditText) login.findViewById(R.id.verify_edit)).setText(code == null ? QrApi.of(server).smsCode(phone) : code);
        // The login tap returns at once; each caller waits for the result it expects, such as the
        // screen finishing or a popup.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void smsLoginRoutesEachRoleAndLogoutReturnsToLogin() throws Exception {
        // Each row holds a phone, the user id it belongs to, and the screen class that login must
        // start. The coding user comes last, so the user stored by the final login is the one the
        // restart below must bring back.
        String[][] routes = {{"13800000001", "U1001", ManagerActivity.class.getName()},
                {"13800000003", "U1003", StockPickActivity.class.getName()}, {"13800000002", "U1002", CodingActivity.class.getName()}};
        for (String[] route : routes) {
            LoginActivity screen = logIn(route[0], null);
            waitFor(screen::isFinishing);
            assertEquals(route[2], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals(route[1], BaseApplication.qrUserInfo.getUserid());
        }
        // the next start of the app remembers the coding user
        BaseApplication.qrUserInfo = null;
        // The permission is granted before the scanner button is tapped; with the stored coding
        // user, that tap is expected to open the coding screen.
        grantPermissions(Manifest.permission.CAMERA);
        SystemPickActivity pick = Robolectric.buildActivity(SystemPickActivity.class).setup().get();
        pick.findViewById(R.id.system_scanner).performClick();
        CodingActivity coding = openNext(pick, CodingActivity.class);

        // The title's right button asks for confirmation first. Confirming it is what clears the
        // login state checked below.
        coding.findViewById(R.id.title_right).performClick();
        assertEquals("确定退出登录吗？", popupText());
        clickPopupButton(R.id.sure);
        assertEquals(LoginActivity.class.getName(), shadowOf(coding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(coding.isFinishing());
        assertEquals("", pref(QRUserInfo.localStorageKey));
        assertNull(BaseApplication.qrUserInfo);
        // With the preference empty and no user in memory, the same button now leads to the login
        // screen instead of the coding screen.
        pick.findViewById(R.id.system_scanner).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeOrUnknownPhoneIsToldAndNobodyLogsIn() throws Exception {
        // codes have six digits
        LoginActivity login = logIn("13800000002", "12345");
        waitFor(() -> popupText().equals("验证码错误"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.num_edit)).setText("13900000000");
        // The second phone is unregistered, and no code is requested for it; the verify field
        // still holds the five digits from before.
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> popupText().equals("该手机号未注册"));
        assertNull(BaseApplication.qrUserInfo);
        assertEquals("", pref(QRUserInfo.localStorageKey));
    }
}
