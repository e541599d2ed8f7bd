/*
 * Follows a friend invitation from start to end. It first shows on the home screen's unread badge,
 * in the local database and in the new friends list. Accepting it makes a friend on the server, in
 * the chat contacts and in the home friend list. Finally the other side removes the friendship and
 * the friend list empties. Invitations and deletions are pushed through ChatApi on the local
 * server, so each UI check waits with waitFor.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.bean.InviteFriendInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.utils.GSonUtil;
import localserver.AppApi;
import localserver.AppState;
import localserver.ChatApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewFriendJobTest extends SocialTestCase {

    @Test
    public void anInvitationShowsAsNewFriendAndAcceptingItMakesAFriend() throws Exception {
        AppState.Account me = account(ME, "me");
        AppState.Account bob = account("13900000002", "bob");
        storeAsLoggedIn(me);
        final MiMiHomeActivity home = openHomeAsLoginDoes().get();
        final View red = home.findViewById(R.id.unread_msg_number);
        // No badge is shown before any invitation arrives.
        assertNotEquals(View.VISIBLE, red.getVisibility());

        ChatApi.of(server).invite(bob.accountTelephone, ME, "hello from bob");
        waitFor(() -> red.getVisibility() == View.VISIBLE);
        // The stored invitation carries the inviter's nickname and server id, as a string, and
        // isReceived stays 0 until it is accepted.
        InviteFriendInfo invite = DBManager.getInstance(home).queryInviteFriendList().get(0);
        assertEquals("bob", invite.getNickName());
        assertEquals(String.valueOf(bob.id), invite.getId());
        assertEquals(0, invite.getIsReceived());

        home.findViewById(R.id.newfriend_layout).performClick();
        // Opening the new friends screen clears the badge at once.
        assertEquals(View.GONE, red.getVisibility());
        NewFriendActivity newFriends = openNext(home, NewFriendActivity.class);
        final ListView list = newFriends.findViewById(R.id.newfriend_list);
        // a request that comes while the list is open shows at once
        ChatApi.of(server).invite(account("13900000003", "carl").accountTelephone, ME, "");
        // Row 0 is still the earlier invitation, as its content text shows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter build a new row. The receive click and the has_add
        // check both act on that same row view.
        final View row = list.getAdapter().getView(0, null, list);
        assertEquals("hello from bob", text(row, R.id.content_text));
        row.findViewById(R.id.receive).performClick();
        waitFor(() -> row.findViewById(R.id.has_add).getVisibility() == View.VISIBLE);

        assertTrue(AppApi.of(server).state.friendsOf(me.id).contains(bob.id));
        assertEquals(1, DBManager.getInstance(home).queryIMFriendListByPhone(bob.accountTelephone).size());
        assertEquals(1, DBManager.getInstance(home).queryInviteFriendList().get(0).getIsReceived());
        assertTrue(ChatApi.of(server).contactsOf(ME).contains(bob.accountTelephone));
        final ListView friends = home.findViewById(R.id.user_list);
        waitFor(() -> friends.getAdapter().getCount() == 1);

        // an accepted row opens the chat with bob
        View accepted = list.getAdapter().getView(0, null, list);
        accepted.findViewById(R.id.item_layout).performClick();
        Intent chat = shadowOf(newFriends).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chatInfo extra is JSON, parsed with the app's own Gson setup.
        assertEquals(bob.accountTelephone, GSonUtil.createGSon().fromJson(chat.getStringExtra("chatInfo"),
                ChatInfo.class).getToChatUsername());

        // bob removes me (server and chat): he leaves my list
        AppApi.of(server).state.friendsOf(me.id).remove(bob.id);
        AppApi.of(server).state.friendsOf(bob.id).remove(me.id);
        ChatApi.of(server).delete(bob.accountTelephone, ME);
        waitFor(() -> friends.getAdapter().getCount() == 0);
        assertTrue(DBManager.getInstance(home).queryIMFriendList().isEmpty());
    }
}
