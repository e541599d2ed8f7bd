package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.fragment.AddressListFragment;
import cn.renrevik.easyencryption.ui.fragment.ConversationFragment;
import cn.renrevik.easyencryption.ui.fragment.EasyLearnFragmentText;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.fragment.UserCenterFragment;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import localserver.AppApi;
import localserver.AppState;
import localserver.ChatApi;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeShellJobTest extends AppTestCase {

    static final String PHONE = "13800000001";
    static final String FRIEND = "13900000002";

    /** An account the server knows, stored as LoginActivity stores it, and the home screen opened as Splash opens it. */
    static ActivityController<MiMiHomeActivity> openHome(LocalServer server) {
        AppState.Account account = null;
        for (String phone : new String[]{FRIEND, PHONE}) {
            account = new AppState.Account();
            account.id = AppApi.of(server).state.accounts.size() + 1;
            account.accountTelephone = phone;
            account.accountNickname = "User" + account.id;
            account.confirmed = true;
            AppApi.of(server).state.accounts.put(account.id, account);
        }
        UserInfo user = GSonUtil.createGSon().fromJson(LocalServer.GSON.toJson(account), UserInfo.class);
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.setSharedPreference(app, UserInfo.localStorageKey, GSonUtil.createGSon().toJson(user));
        BaseApplication.curUser = null;
        Intent intent = new Intent(app, MiMiHomeActivity.class).putExtra("type", "login");
        return Robolectric.buildActivity(MiMiHomeActivity.class, intent).setup();
    }

    @Test
    public void tabsPickThePagesAndBadgesCountUnread() throws Exception {
        final MiMiHomeActivity home = openHome(server).get();
        ViewPager pager = home.findViewById(R.id.fragment_viewpager);
        int[] tabs = {R.id.layout_address, R.id.layout_encry, R.id.layout_learn, R.id.layout_user, R.id.layout_miliao};
        int[] pages = {1, 2, 3, 4, 0};
        List<Class<?>> shown = Arrays.asList(AddressListFragment.class, HomeFragment.class, EasyLearnFragmentText.class,
                UserCenterFragment.class, ConversationFragment.class);
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pages[i]);
            assertEquals(shown.get(i), page.getClass());
            assertTrue(page.isAdded() && page.getView() != null);
        }

        // a message from another account counts on the chat tab
        ChatApi.of(server).sendText(FRIEND, PHONE, "hi");
        final TextView unread = home.findViewById(R.id.unread_number);
        waitFor(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());

        // a friend request not answered yet shows on the address tab
        assertEquals(View.INVISIBLE, home.findViewById(R.id.new_msg_number).getVisibility());
        ChatApi.of(server).invite(FRIEND, PHONE, "hello");
        waitFor(() -> home.findViewById(R.id.new_msg_number).getVisibility() == View.VISIBLE);
        assertEquals(0, DBManager.getInstance(home).queryInviteFriendList().get(0).getIsReceived());
    }

    @Test
    public void drawerStoresTheSettingsAndOpensItsScreens() throws Exception {
        MiMiHomeActivity home = openHome(server).get();
        Context app = RuntimeEnvironment.getApplication();
        View header = ((NavigationView) home.findViewById(R.id.navigation)).getHeaderView(0);

        header.findViewById(R.id.t_switch).performClick();
        assertEquals("1", SharedPreferenceUtil.getSahrePreference(app, "isDestroy"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.read_die_time).getVisibility());
        header.findViewById(R.id.read_die_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1小时", SharedPreferenceUtil.getSahrePreference(app, "destroy_time"));
        assertEquals("1小时", ((TextView) header.findViewById(R.id.tv_time)).getText().toString());
        header.findViewById(R.id.t_switch_sing).performClick();
        assertEquals("1", SharedPreferenceUtil.getSahrePreference(app, "isSing"));

        int[] links = {R.id.acount_safe, R.id.vip_center, R.id.product_help, R.id.message_center, R.id.about};
        List<Class<? extends Activity>> screens = Arrays.asList(UserInfoActivity.class, MemberCenterActivity.class, TextDetailActivity.class,
                MessageCenterActivity.class, AboutActivity.class);
        while (shadowOf(home).getNextStartedActivity() != null) { // the battery-saving prompt of the start
        }
        for (int i = 0; i < links.length; i++) {
            header.findViewById(links[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens.get(i), next).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
