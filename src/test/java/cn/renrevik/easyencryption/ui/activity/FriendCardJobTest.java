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

    @Test
    public void theCardRefreshesTheNameOpensTheChatAndDeletesTheFriend() throws Exception {
        final AppState.Account me = account(ME, "me");
        final AppState.Account carl = account("13900000003", "carl");
        befriend(me, carl);
        ChatApi.of(server).invite(carl.accountTelephone, ME, "");
        ChatApi.of(server).accept(ME, carl.accountTelephone);
        storeAsLoggedIn(me);
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        final ListView friends = home.findViewById(R.id.user_list);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        carl.accountNickname = "carl jr";

        friends.performItemClick(null, 0, 0);
        Intent cardIntent = shadowOf(home).getNextStartedActivity();
        final UpdateFriendInfoActivity card = open(cardIntent);
        waitFor(() -> text(card.findViewById(android.R.id.content), R.id.textview_name).equals("carl jr"));
        assertEquals("carl jr", DBManager.getInstance(card).queryIMFriendListByPhone(carl.accountTelephone).get(0).getNickName());

        // the avatar row offers to take or pick a picture
        card.findViewById(R.id.head_layout).performClick();
        assertTrue(latestPopup().isShowing());
        assertTrue(latestPopup().getContentView().findViewById(R.id.camera_take) != null);
        latestPopup().dismiss();

        card.findViewById(R.id.send).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(carl.accountTelephone, GSonUtil.createGSon().fromJson(chat.getStringExtra("chatInfo"),
                ChatInfo.class).getToChatUsername());

        final UpdateFriendInfoActivity again = open(cardIntent);
        again.findViewById(R.id.delet).performClick();
        clickPopupButton(R.id.sure);
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertFalse(AppApi.of(server).state.friendsOf(me.id).contains(carl.id));
        assertTrue(DBManager.getInstance(card).queryIMFriendListByPhone(carl.accountTelephone).isEmpty());
        assertFalse(ChatApi.of(server).contactsOf(ME).contains(carl.accountTelephone));
    }

    @Test
    public void theCardOfAFriendWhoLeftShowsTheNewName() throws Exception {
        final AppState.Account me = account(ME, "me");
        final AppState.Account carl = account("13900000003", "carl");
        befriend(me, carl);
        ChatApi.of(server).invite(carl.accountTelephone, ME, "");
        ChatApi.of(server).accept(ME, carl.accountTelephone);
        storeAsLoggedIn(me);
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        final ListView friends = home.findViewById(R.id.user_list);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        friends.performItemClick(null, 0, 0);
        Intent cardIntent = shadowOf(home).getNextStartedActivity();

        // carl deletes me and renames himself; his card opens again (as after a rotation)
        AppApi.of(server).state.friendsOf(carl.id).remove(me.id);
        AppApi.of(server).state.friendsOf(me.id).remove(carl.id);
        ChatApi.of(server).delete(carl.accountTelephone, ME);
        waitFor(() -> friends.getAdapter().getCount() == 0);
        carl.accountNickname = "carl jr";
        final UpdateFriendInfoActivity card = open(cardIntent);
        waitFor(() -> text(card.findViewById(android.R.id.content), R.id.textview_name).equals("carl jr"));
        assertTrue(DBManager.getInstance(card).queryIMFriendListByPhone(carl.accountTelephone).isEmpty());
    }
}
