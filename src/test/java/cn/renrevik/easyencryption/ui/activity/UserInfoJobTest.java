/*
 * Tests the account page opened from the drawer after logIn: it shows the name, phone and level,
 * renames through ModifyNameActivity, and logs out. The rename reaches the page as an activity
 * result, delivered by hand with receiveResult. After the page closes, the server account,
 * BaseApplication.curUser and the stored user JSON all hold the new name. Logging out empties the
 * local friend and invite tables, clears curUser and the stored user, marks the server account
 * offline and opens login.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.InviteFriendInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoJobTest extends AccountJobTestCase {

    /**
     * Application context used to reach the DBManager instance.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void accountPageShowsTheUserAndRenamesIt() throws Exception {
        logIn(2);
        UserInfoActivity info = openFromDrawer(R.id.acount_safe, UserInfoActivity.class);
        View page = info.getWindow().getDecorView();
        assertEquals("tester", text(page, R.id.user_name));
        assertEquals("手机号码：13800138000", text(page, R.id.user_phone));
        assertEquals("3", text(page, R.id.user_level));

        page.findViewById(R.id.setting_my_name).performClick();
        // Peeking leaves the intent queued for openNext; the copy is kept so the result can be
        // delivered against it later.
        Intent ask = shadowOf(info).peekNextStartedActivity();
        ModifyNameActivity modify = openNext(info, ModifyNameActivity.class);
        EditText name = modify.findViewById(R.id.edittext1);
        assertEquals("tester", name.getText().toString());
        modify.findViewById(R.id.clear).performClick();
        // With the field cleared the save button is not clickable, so an empty name cannot be
        // saved.
        assertFalse(modify.findViewById(R.id.save_name).isClickable());
        name.setText("新名字");
        modify.findViewById(R.id.save_name).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // Robolectric does not pass results between activities by itself, so the modify screen's
        // result is handed to the page along with the original request.
        shadowOf(info).receiveResult(ask, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("新名字", text(page, R.id.user_name));

        info.findViewById(R.id.title_back).performClick();
        // The page may finish after the click returns, so finishing is awaited before its result
        // is read.
        waitFor(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", account.accountNickname);
        assertEquals("新名字", BaseApplication.curUser.getAccountNickname());
        // The user JSON stored under localStorageKey now contains the new name.
        assertTrue(pref(UserInfo.localStorageKey).contains("新名字"));
    }

    @Test
    public void logoutClearsTheSessionAndTheLocalFriends() throws Exception {
        logIn(0);
        DBManager db = DBManager.getInstance(app);
        // Seeds one IM friend and one invite so the logout has rows to clear.
        db.insertIMFriend(new IMFriendInfo(null, "2", "u2", "friend", "13900000002", ""));
        InviteFriendInfo invite = new InviteFriendInfo();
        invite.setPhone("13900000003");
        db.insertInviteFriend(invite);
        UserInfoActivity info = openFromDrawer(R.id.acount_safe, UserInfoActivity.class);
        account.online = true; // as appLogin leaves it

        info.findViewById(R.id.quit).performClick();
        clickPopupButton(R.id.sure);
        // Logout is confirmed in a popup, and the server's online flag turning false shows that it
        // ran.
        waitFor(() -> !account.online);
        assertTrue(db.queryIMFriendList().isEmpty());
        assertTrue(db.queryInviteFriendList().isEmpty());
        assertNull(BaseApplication.curUser);
        // The stored user is reset to an empty value.
        assertEquals("", pref(UserInfo.localStorageKey));
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }
}
