/*
 * Tests the address book and the group list on the home screen, with accounts and friendships set
 * up in the local server state before login. The friend list loads three friends, saves them in
 * the local database, and orders them amy, 陈晨, Zoe. The test then checks the sidebar, the scanner
 * tile and a row click. The group screen lists the one group conversation known to the chat client
 * and opens it as a chat of type 2.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.junit.Test;

import java.util.List;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.activity.ChatActivity;
import cn.renrevik.easyencryption.ui.activity.GroupsActivity;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.ui.activity.SocialTestCase;
import cn.renrevik.easyencryption.ui.activity.UpdateFriendInfoActivity;
import cn.renrevik.easyencryption.ui.qRCode.SecondActivity;
import cn.renrevik.easyencryption.ui.widgets.view.EaseSidebar;
import cn.renrevik.easyencryption.utils.GSonUtil;
import localserver.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FriendListJobTest extends SocialTestCase {

    @Test
    public void friendsFromTheServerAreStoredSortedAndOpenTheirCard() throws Exception {
        AppState.Account me = account(ME, "me");
        befriend(me, account("13900000002", "Zoe"));
        befriend(me, account("13900000003", "amy"));
        befriend(me, account("13900000004", "陈晨"));
        // The account is stored as logged in, so the home screen opens the way it does after
        // login.
        storeAsLoggedIn(me);
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        home.findViewById(R.id.layout_address).performClick();

        final ListView list = home.findViewById(R.id.user_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Case is ignored, putting amy before Zoe, and 陈晨 falls under C, as the sidebar comment
        // below shows.
        String[] names = {"amy", "陈晨", "Zoe"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((FriendInfo) list.getAdapter().getItem(i)).getAdbookUsername());
        }
        List<IMFriendInfo> stored = DBManager.getInstance(home).queryIMFriendList();
        // Every server friend is also saved locally.
        assertEquals(3, stored.size());

        // the side bar's "C" scrolls to 陈晨
        EaseSidebar sidebar = home.findViewById(R.id.sidebar);
        // 2.5/27 of the height is the middle of the third of 27 equal bands.
        float y = sidebar.getHeight() * 2.5f / 27;
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
        // Position 1 is 陈晨 in the sorted list.
        assertEquals(1, list.getSelectedItemPosition());

        grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.scanner_layout).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is started with type 104, where the label check used 100.
        assertEquals(104, scan.getIntExtra("type", 0));

        // Position 2 is Zoe, whose card carries that account's phone.
        list.performItemClick(null, 2, 2);
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateFriendInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("13900000002", ((FriendInfo) card.getSerializableExtra("data")).getAdbookTelephone());
    }

    @Test
    public void groupsListShowsTheGroupConversationsAndOpensTheirChat() throws Exception {
        storeAsLoggedIn(account(ME, "me"));
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        // The final true asks the chat client to create the group conversation if it is absent, so
        // it exists before the groups screen loads.
        EMClient.getInstance().chatManager().getConversation("g100", EMConversation.EMConversationType.GroupChat, true);
        home.findViewById(R.id.add_group_layout).performClick();
        GroupsActivity groups = openNext(home, GroupsActivity.class);

        ListView list = groups.findViewById(R.id.group_list);
        assertEquals(1, list.getAdapter().getCount());
        // Items are the conversation ids as strings.
        assertEquals("g100", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = GSonUtil.createGSon().fromJson(chat.getStringExtra("chatInfo"), ChatInfo.class);
        // The chat info, read back from JSON, carries type 2 and the group id.
        assertEquals(2, info.getChatType());
        assertEquals("g100", info.getToChatUsername());
    }
}
