/*
 * Checks the friend card reached from the home list. It refreshes a renamed friend's name into the
 * local database, starts a chat with him and deletes him on the app server, the chat server and
 * the local database alike. The helper builds the friendship on both servers, logs in, opens home
 * and taps the single list row. It returns the card intent so a test can open the card more than
 * once. The second test ends the friendship from the servers' side first and checks that the card
 * still shows the new name without re-adding him locally.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.utils.GSonUtil;
import localserver.AppApi;
import localserver.AppState;
import localserver.ChatApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendCardJobTest extends SocialTestCase {

    /**
     * Set by the helper and read by the tests to reach the server accounts.
     */
    private AppState.Account me;
    private AppState.Account carl;
    /**
     * Kept from the helper so a test can wait on the home list after changing the servers.
     */
    private ListView friends;

    /** carl is my friend: home lists him, and a tap on him asks for his card. */
    private Intent carlsCardFromHome() throws Exception {
        me = account(ME, "me");
        carl = account("13900000003", "carl");
        // The friendship is made on the app server and, through invite and accept, on the chat
        // server, so home lists carl.
        befriend(me, carl);
        ChatApi.of(server).invite(carl.accountTelephone, ME, "");
        ChatApi.of(server).accept(ME, carl.accountTelephone);
        storeAsLoggedIn(me);
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        friends = home.findViewById(R.id.user_list);
        // The list loads asynchronously; exactly one row means carl alone is shown, so row 0 is
        // him.
        waitFor(() -> friends.getAdapter().getCount() == 1);
        friends.performItemClick(null, 0, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theCardRefreshesTheNameOpensTheChatAndDeletesTheFriend() throws Exception {
        Intent cardIntent = carlsCardFromHome();
        // Renamed after the card intent is built, so the new name can only come from a fresh
        // server fetch when the card opens.
        carl.accountNickname = "carl jr";

        final UpdateFriendInfoActivity card = open(cardIntent);
        waitFor(() -> text(card.findViewById(android.R.id.content), R.id.textview_name).equals("carl jr"));
        // The refreshed name is also written to the local friend table.
        assertEquals("carl jr", DBManager.getInstance(card).queryIMFriendListByPhone(carl.accountTelephone).get(0).getNickName());

        // the avatar row offers to take or pick a picture
        card.findViewById(R.id.head_layout).performClick();
        assertTrue(latestPopup().isShowing());
        assertTrue(latestPopup().getContentView().findViewById(R.id.camera_take) != null);
        latestPopup().dismiss();

        card.findViewById(R.id.send).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the chat info as JSON under "chatInfo"; it is parsed back to
        // check the chat partner.
        assertEquals(carl.accountTelephone, GSonUtil.createGSon().fromJson(chat.getStringExtra("chatInfo"),
                ChatInfo.class).getToChatUsername());

        // A second card is opened from the same intent because the first one has already moved on
        // to the chat.
        final UpdateFriendInfoActivity again = open(cardIntent);
        again.findViewById(R.id.delet).performClick();
        clickPopupButton(R.id.sure);
        waitFor(again::isFinishing);
        // A successful delete finishes the card with RESULT_OK after the popup's confirm.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // All three stores drop carl: the app server's friend set, the local friend table and the
        // chat server's contacts.
        assertFalse(AppApi.of(server).state.friendsOf(me.id).contains(carl.id));
        assertTrue(DBManager.getInstance(card).queryIMFriendListByPhone(carl.accountTelephone).isEmpty());
        assertFalse(ChatApi.of(server).contactsOf(ME).contains(carl.accountTelephone));
    }

    @Test
    public void theCardOfAFriendWhoLeftShowsTheNewName() throws Exception {
        Intent cardIntent = carlsCardFromHome();

        // carl deletes me and renames himself; his card opens again (as after a rotation)
        AppApi.of(server).state.friendsOf(carl.id).remove(me.id);
        AppApi.of(server).state.friendsOf(me.id).remove(carl.id);
        ChatApi.of(server).delete(carl.accountTelephone, ME);
        // Home must first show the friend gone before the card reopens.
        waitFor(() -> friends.getAdapter().getCount() == 0);
        carl.accountNickname = "carl jr";
        final UpdateFriendInfoActivity card = open(cardIntent);
        waitFor(() -> text(card.findViewById(android.R.id.content), R.id.textview_name).equals("carl jr"));
        // The card shows the new name but does not put carl back into the local friend table.
        assertTrue(DBManager.getInstance(card).queryIMFriendListByPhone(carl.accountTelephone).isEmpty());
    }
}
