/*
 * Checks the home shell built by signInWithAFriend: each bottom tab selects its pager page, and
 * that page's fragment is created with a view. The chat tab badge counts a message from the
 * friend, and the address tab badge shows an unanswered friend request. Drawer switches store
 * their settings as string preferences. A home opened with nobody logged in redirects to login and
 * finishes.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.fragment.AddressListFragment;
import cn.renrevik.easyencryption.ui.fragment.ConversationFragment;
import cn.renrevik.easyencryption.ui.fragment.EasyLearnFragmentText;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.fragment.UserCenterFragment;
import localserver.ChatApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeShellJobTest extends AppTestCase {

    @Test
    public void tabsPickThePagesAndBadgesCountUnread() throws Exception {
        final MiMiHomeActivity home = signInWithAFriend().get();
        ViewPager pager = home.findViewById(R.id.fragment_viewpager);
        // Tabs and pages pair by index: the address tab shows page 1, and the last tab shows page
        // 0, the conversation list.
        int[] tabs = {R.id.layout_address, R.id.layout_encry, R.id.layout_learn, R.id.layout_user, R.id.layout_miliao};
        int[] pages = {1, 2, 3, 4, 0};
        List<Class<?>> shown = Arrays.asList(AddressListFragment.class, HomeFragment.class, EasyLearnFragmentText.class,
                UserCenterFragment.class, ConversationFragment.class);
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
            // getItem is checked for the expected class, and the page must be added with a view,
            // so the tab really built it.
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pages[i]);
            assertEquals(shown.get(i), page.getClass());
            assertTrue(page.isAdded() && page.getView() != null);
        }

        // a message from another account counts on the chat tab
        ChatApi.of(server).sendText(FRIEND, ME, "hi");
        final TextView unread = home.findViewById(R.id.unread_number);
        waitFor(() -> unread.getVisibility() == View.VISIBLE);
        // One message from the friend gives a badge of "1".
        assertEquals("1", unread.getText().toString());

        // a friend request not answered yet shows on the address tab
        assertEquals(View.INVISIBLE, home.findViewById(R.id.new_msg_number).getVisibility());
        ChatApi.of(server).invite(FRIEND, ME, "hello");
        waitFor(() -> home.findViewById(R.id.new_msg_number).getVisibility() == View.VISIBLE);
        // The stored invite is marked not yet received, with 0.
        assertEquals(0, DBManager.getInstance(home).queryInviteFriendList().get(0).getIsReceived());
    }

    @Test
    public void drawerStoresTheSettings() throws Exception {
        MiMiHomeActivity home = signInWithAFriend().get();
        View header = drawer(home);

        // Turning the switch on stores "1" and shows the time row that the next steps use.
        header.findViewById(R.id.t_switch).performClick();
        assertEquals("1", pref("isDestroy"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.read_die_time).getVisibility());
        header.findViewById(R.id.read_die_time).performClick();
        // The third list entry stores "1小时", shown on the time row too.
        pickListItem(2);
        assertEquals("1小时", pref("destroy_time"));
        assertEquals("1小时", text(header, R.id.tv_time));
        header.findViewById(R.id.t_switch_sing).performClick();
        assertEquals("1", pref("isSing"));
    }

    @Test
    public void homeWithNobodyLoggedInSendsToTheLogin() {
        // Only create is run: with no user, home starts login and finishes during creation.
        ActivityController<MiMiHomeActivity> controller = Robolectric.buildActivity(MiMiHomeActivity.class).create();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // The controller is destroyed so the half-built home leaves no live activity.
        controller.destroy();
    }
}
