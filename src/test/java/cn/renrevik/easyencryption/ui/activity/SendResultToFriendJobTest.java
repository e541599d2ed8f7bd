/*
 * Sends an encrypted file to a friend through PickFriendToSendMsgActivity, started as the result
 * screen would start it, with both the path and code extras set to the file path. Once both users
 * are chat contacts, picking the only friend and confirming opens ChatActivity. The FILE message's
 * file name and the bytes stored on the server are then compared with the encrypted file.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.utils.FileRunable;
import localserver.ChatApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An encrypted result goes from the result screen's send to a friend picked from the contacts. */
public class SendResultToFriendJobTest extends ChatTestCase {

    @Test
    public void theEncryptedFileReachesTheFriendPickedFromTheContacts() throws Exception {
        signInWithAFriend();
        // The invitation and acceptance make the friend a chat contact, so the pick list holds
        // exactly one entry.
        ChatApi.of(server).invite(ME, FRIEND, "");
        ChatApi.of(server).accept(FRIEND, ME);
        File plain = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.txt");
        Files.write(plain.toPath(), "季度报告".getBytes("UTF-8"));
        // The plain file is encrypted with the given key into FileRunable.pathDcim; the returned
        // file is what gets sent.
        File encrypted = encrypted(plain, "txt", "246810", new File(FileRunable.pathDcim));

        // as the result screen's send starts it
        PickFriendToSendMsgActivity pick = Robolectric.buildActivity(PickFriendToSendMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickFriendToSendMsgActivity.class)
                        .putExtra("path", encrypted.getPath()).putExtra("code", encrypted.getPath())).setup().get();
        final ListView friends = pick.findViewById(R.id.user_list);
        until(() -> friends.getAdapter().getCount() == 1);
        shadowOf(friends).performItemClick(0);
        // Picking a friend asks for confirmation in a popup, and confirming opens the chat.
        popup(R.id.sure).findViewById(R.id.sure).performClick();
        open(waitForStart(pick, ChatActivity.class));

        JsonObject body = sentToFriend("FILE").getAsJsonObject("body");
        assertEquals(encrypted.getName(), body.get("fileName").getAsString());
        // The path of remoteUrl is the key under which the server stored the uploaded bytes.
        assertArrayEquals(Files.readAllBytes(encrypted.toPath()),
                server.files.get(new URL(body.get("remoteUrl").getAsString()).getPath()));
    }
}
