/*
 * Covers the search screen reached from the new friends screen. Finding a registered stranger
 * opens a card that sends a friend request over chat. Finding a friend opens a card that starts a
 * chat instead. Badly formed, own and unregistered numbers are refused or offered an SMS invite.
 * befriend adds the friendship on both sides on the server, and what the other side receives is
 * read with ChatApi.poll.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.utils.GSonUtil;
import localserver.AppState;
import localserver.ChatApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobTest extends SocialTestCase {

    @Test
    public void aFoundStrangerGetsAFriendRequestAndAFriendAChat() throws Exception {
        AppState.Account me = account(ME, "me");
        AppState.Account bob = account("13900000002", "bob 2");
        storeAsLoggedIn(me);
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        final ListView friends = home.findViewById(R.id.user_list);
        // The list is confirmed present and empty first, so the later count of 1 can only come
        // from the acceptance.
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 0);
        SearchActivity search = openFromNewFriends(home, R.id.search_layout, SearchActivity.class);
        EditText number = search.findViewById(R.id.num_edit);
        number.setText(bob.accountTelephone);
        // The search button shows once a number is typed.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_to).getVisibility());
        search.findViewById(R.id.search_to).performClick();
        SearchInfoActivity card = open(waitForStart(search, SearchInfoActivity.class));

        assertEquals("bob 2", text(card.findViewById(android.R.id.content), R.id.user_name));
        // A stranger's card hides the chat button and offers the add button.
        assertEquals(View.GONE, card.findViewById(R.id.send).getVisibility());
        ((EditText) card.findViewById(R.id.user_command)).setText("it is me");
        card.findViewById(R.id.adduser_btn).performClick();
        // The card finishes itself after sending, which is when the sent toast is checked.
        waitFor(card::isFinishing);
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        // Every poll's result is appended to one buffer, so the check passes whether the request
        // text and the invited event arrive in one poll or across several.
        final StringBuilder events = new StringBuilder();
        waitFor(() -> {
            JsonArray got = ChatApi.of(server).poll(bob.accountTelephone);
            events.append(got);
            return events.indexOf("请求添加好友") >= 0 && events.indexOf("invited") >= 0;
        });
        // The reason field carries the message typed on the card.
        assertTrue(events.indexOf("\"reason\":\"it is me\"") >= 0);
        // bob accepts: my first friend joins the friend list
        befriend(me, bob);
        ChatApi.of(server).accept(bob.accountTelephone, ME);
        waitFor(() -> friends.getAdapter().getCount() == 1);

        // a friend's card offers the chat instead
        number.setText(bob.accountTelephone);
        search.findViewById(R.id.search_to).performClick();
        card = open(waitForStart(search, SearchInfoActivity.class));
        assertEquals(View.GONE, card.findViewById(R.id.adduser_btn).getVisibility());
        card.findViewById(R.id.send).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.accountTelephone, GSonUtil.createGSon().fromJson(chat.getStringExtra("chatInfo"),
                ChatInfo.class).getToChatUsername());
    }

    @Test
    public void aUserWithoutANicknameSendsAFriendRequest() throws Exception {
        // as the login leaves it when the server has no nickname for the account
        BaseApplication.curUser = storeAsLoggedIn(account(ME, null));
        AppState.Account bob = account("13900000002", "bob 2");
        SearchActivity search = openFromNewFriends(openHomeAsLoginDoes().get(), R.id.search_layout, SearchActivity.class);
        ((EditText) search.findViewById(R.id.num_edit)).setText(bob.accountTelephone);
        search.findViewById(R.id.search_to).performClick();
        SearchInfoActivity card = open(waitForStart(search, SearchInfoActivity.class));
        card.findViewById(R.id.adduser_btn).performClick();
        waitFor(card::isFinishing);
        final StringBuilder events = new StringBuilder();
        waitFor(() -> events.append(ChatApi.of(server).poll(bob.accountTelephone)).indexOf("请求添加好友") >= 0);
    }

    @Test
    public void invalidOwnAndUnregisteredNumbersAreRefused() throws Exception {
        storeAsLoggedIn(account(ME, "me"));
        final SearchActivity search = openFromNewFriends(openHomeAsLoginDoes().get(), R.id.search_layout, SearchActivity.class);
        EditText number = search.findViewById(R.id.num_edit);

        // A seven-digit number fails the format check before any lookup.
        number.setText("1380000");
        search.findViewById(R.id.search_to).performClick();
        assertEquals("手机格式错误", ShadowToast.getTextOfLatestToast());
        number.setText(ME);
        // The keyboard's search action runs the same checks as the button.
        number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());

        // a valid number nobody registered: an offer to invite it by SMS
        number.setText("13900000009");
        search.findViewById(R.id.search_to).performClick();
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        clickPopupButton(R.id.sure);
        Intent sms = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000009", sms.getDataString());
    }
}
