/*
 * Tests the conversation list. Two texts from the friend, sent through the local chat server, must
 * collapse into one row showing the latest message, the sender and an unread count of 2. Clicking
 * the row opens the chat with both messages, oldest first. After the home screen pauses and
 * resumes, the unread badge is hidden.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.activity.ChatActivity;
import cn.renrevik.easyencryption.ui.activity.ChatTestCase;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import localserver.ChatApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list, page 0 of the home screen. */
public class ConversationJobTest extends ChatTestCase {

    @Test
    public void messagesFromAFriendShowAsOneRowWithUnreadCountAndOpenTheChat() throws Exception {
        ActivityController<MiMiHomeActivity> homeScreen = signInWithAFriend();
        MiMiHomeActivity home = homeScreen.get();
        final RecyclerView list = home.findViewById(R.id.list);
        ChatApi.of(server).sendText(FRIEND, ME, "第一条");
        ChatApi.of(server).sendText(FRIEND, ME, "第二条");
        // Both messages must have arrived before anything is asserted: a single row with the count
        // "2".
        waitFor(() -> list.getChildCount() == 1
                && "2".equals(text(list.getChildAt(0), R.id.unread_msg_number)));
        View row = list.getChildAt(0);
        assertEquals("第二条", text(row, R.id.message));
        assertEquals(FRIEND, text(row, R.id.name));

        row.performClick();
        final ChatActivity chat = open(waitForStart(home, ChatActivity.class));
        until(() -> rows(chat).size() == 2);
        // The first chat row is the older message, so the chat lists oldest first.
        assertEquals("第一条", text(rows(chat).get(0), R.id.tv_chatcontent));

        // read: the count goes when the list shows again
        homeScreen.pause().resume();
        // Idling the main looper runs the list refresh that the resume queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.getChildAt(0).findViewById(R.id.unread_msg_number).isShown());
    }
}
