/*
 * Drives ChatActivity between ME and FRIEND through the local server's chat relay. Each test signs
 * in with a friend and opens the chat. It then either sends through the input and key pad or has
 * the friend's messages arrive through ChatApi, and checks what the relay got or what the rows
 * show. EncodeUtil's private key is process-wide, so every use first sets a key, and a key set
 * only to prepare data is cleared afterwards. Timed behaviour is driven by idling the main looper
 * or by a real sleep.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.cmaketest.EncodeUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import localserver.AppApi;
import localserver.AppState;
import localserver.ChatApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen: what the user sends and receives, through the relay. */
public class ChatJobTest extends ChatTestCase {

    /**
     * Types the text and taps send, then runs 600 ms of looper time so that delayed work started
     * by the tap runs before the caller looks for the key pad.
     */
    private static void write(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    private static String body(JsonObject message) {
        // A relayed message keeps its text under body.text. For encrypted or signed sends this is
        // the token, not the typed words.
        return message.getAsJsonObject("body").get("text").getAsString();
    }

    @Test
    public void textsGoPlainOrEncryptedWithTheKeyAndReceivedOnesAreShownAndDecrypted() throws Exception {
        signInWithAFriend();
        final ChatActivity chat = openChat();

        write(chat, "你好");
        // skip_btn_new sends without a key, so the relay gets the text as typed.
        keypad(chat).findViewById(R.id.skip_btn_new).performClick();
        assertEquals("你好", body(sentToFriend("TXT")));

        write(chat, "明天见");
        typeKey(keypad(chat), "123456");
        // With key 123456 the relay carries a token that differs from the text and decodes back to
        // it under the same key.
        String token = body(sentToFriend("TXT"));
        assertNotEquals("明天见", token);
        EncodeUtil.setPrivateKey("123456");
        assertEquals("明天见", EncodeUtil.runDecode(token));

        EncodeUtil.setPrivateKey("654321");
        String secret = EncodeUtil.runEncode("老地方");
        // Cleared so that the key set only to build the friend's message does not carry into the
        // app's own steps.
        EncodeUtil.setPrivateKey("");
        ChatApi.of(server).sendText(FRIEND, ME, secret);
        // Two sent rows plus this received one make three, so the received row is at index 2 and
        // shows the token as it arrived.
        until(() -> rows(chat).size() == 3);
        List<View> rows = rows(chat);
        assertEquals(secret, text(rows.get(2), R.id.tv_chatcontent));

        rows.get(2).findViewById(R.id.bubble).performClick();
        View pad = keypad(chat);
        // A wrong key only raises a toast; the same pad view then takes the right key.
        typeKey(pad, "111111");
        waitFor(() -> "口令错误".equals(ShadowToast.getTextOfLatestToast()));
        typeKey(pad, "654321");
        Intent result = waitForStart(chat, DecodeResultActivity.class);
        assertEquals("老地方", result.getStringExtra("text"));
    }

    @Test
    public void aFileGoesEncryptedWithTheKeyAndAReceivedOneIsDownloadedAndDecryptedWithIt() throws Exception {
        signInWithAFriend();
        final ChatActivity chat = openChat();
        File plain = new File(chat.getFilesDir(), "report.txt");
        Files.write(plain.toPath(), "季度报告".getBytes("UTF-8"));

        sendFile(chat, plain, "246810");
        JsonObject sent = sentToFriend("FILE");
        JsonObject body = sent.getAsJsonObject("body");
        // The server keeps uploads by URL path. The stored bytes are copied under the sent
        // fileName, because decrypted reads the extension from the first part of that name.
        File copy = new File(chat.getCacheDir(), body.get("fileName").getAsString());
        Files.write(copy.toPath(), server.files.get(new URL(body.get("remoteUrl").getAsString()).getPath()));
        assertArrayEquals(Files.readAllBytes(plain.toPath()), decrypted(copy, "246810", "txt"));

        // the friend sends one back, encrypted with another key
        fileFromFriend(plain, "135790");
        until(() -> rows(chat).size() == 2);
        download(chat, rows(chat).get(1));

        View pad = keypad(chat);
        // 246810 was the key for the outgoing file; the friend's file uses 135790, so this attempt
        // fails.
        typeKey(pad, "246810");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        typeKey(pad, "135790");
        Intent result = waitForStart(chat, DecodeResultActivity.class);
        // The decodePath extra names the decrypted file, which must match the original byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(plain.toPath()),
                Files.readAllBytes(new File(result.getStringExtra("decodePath")).toPath()));
    }

    @Test
    public void signedTextsCarryTheSignerAndForgedOnesAreRefused() throws Exception {
        signInWithAFriend();
        final ChatActivity chat = openChat();
        // t_switch_sing turns signing on. The send then goes through sing_btn and a dialog that
        // asks for the signer's name.
        drawer(chat).findViewById(R.id.t_switch_sing).performClick();
        write(chat, "合同已签");
        keypad(chat).findViewById(R.id.sing_btn).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit)).setText("张三");
        name.findViewById(R.id.sure).performClick();
        JsonObject signed = sentToFriend("TXT");
        String text = body(signed);
        assertTrue(signed.getAsJsonObject("attrs").get("isSing").getAsBoolean());
        // A signed text is the name, a colon and a string from which read_autograph_str recovers
        // the message. The app also copies the whole text to the clipboard.
        assertTrue(text.startsWith("张三:"));
        assertTrue(EncodeUtil.read_autograph_str(text).endsWith("合同已签"));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A genuine signed text is built the way the app builds one: masked phone, message and
        // name.
        String genuine = "李四:" + EncodeUtil.make_autograph_str("139****0002", "货已发出", "李四");
        textFromFriend(genuine, "isSing", true);
        // The character at index 30 is replaced with A or B, whichever differs from it, so the
        // forgery always differs from the genuine text in exactly one character.
        textFromFriend(genuine.substring(0, 30) + (genuine.charAt(30) == 'A' ? 'B' : 'A') + genuine.substring(31),
                "isSing", true);
        // Row 0 is ME's signed text; rows 1 and 2 are the genuine and forged ones.
        until(() -> rows(chat).size() == 3);
        rows(chat).get(1).findViewById(R.id.bubble).performClick();
        assertTrue(waitForStart(chat, DecodeResultActivity.class).getStringExtra("text").endsWith("货已发出"));
        rows(chat).get(2).findViewById(R.id.bubble).performClick();
        waitFor(() -> "经系统鉴别，此消息为伪造消息，不能进行解密！".equals(ShadowToast.getTextOfLatestToast()));
        // Any screen started for the forgery must be an implicit intent, so no screen class such
        // as DecodeResultActivity was opened.
        for (Intent next; (next = shadowOf(chat).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }

    /** Opens an encrypted text of a row with key and comes back from the result screen. */
    private void read(final ChatActivity chat, int row, String key) throws Exception {
        rows(chat).get(row).findViewById(R.id.bubble).performClick();
        typeKey(keypad(chat), key);
        Intent result = waitForStart(chat, DecodeResultActivity.class);
        // Delivering the result while the chat is paused and then resuming it is how the system
        // returns from DecodeResultActivity.
        chatScreen.pause();
        shadowOf(chat).receiveResult(result, Activity.RESULT_OK, null);
        chatScreen.resume();
    }

    @Test
    public void burnAfterReadingGoesWithSentTextsAndBurnsReadOnesAfterTheirTime() throws Exception {
        signInWithAFriend();
        final ChatActivity chat = openChat();
        drawer(chat).findViewById(R.id.t_switch).performClick();
        drawer(chat).findViewById(R.id.read_die_time).performClick();
        // Item 1 of the list is 30 minutes, which the relay receives as destroy_time 0.5, that is,
        // in hours.
        pickListItem(1);
        assertEquals("30分钟", text(drawer(chat), R.id.tv_time));
        write(chat, "看完就烧");
        keypad(chat).findViewById(R.id.skip_btn_new).performClick();
        JsonObject attrs = sentToFriend("TXT").getAsJsonObject("attrs");
        assertTrue(attrs.get("isDestroy").getAsBoolean());
        assertEquals(0.5, attrs.get("destroy_time").getAsDouble(), 0);

        EncodeUtil.setPrivateKey("654321");
        textFromFriend(EncodeUtil.runEncode("马上烧"), "isDestroy", true, "destroy_time", "0");
        final String later = EncodeUtil.runEncode("两秒后烧");
        EncodeUtil.setPrivateKey("");
        // In hours, destroy_time 0 burns on reading and 2/3600 is two seconds.
        textFromFriend(later, "isDestroy", true, "destroy_time", String.valueOf(2 / 3600f));
        until(() -> rows(chat).size() == 3);
        final String burned = chat.getString(R.string.message_burned);
        read(chat, 1, "654321");
        until(() -> burned.equals(text(rows(chat).get(1), R.id.tv_chatcontent)));
        read(chat, 2, "654321");
        // One second of looper time is not enough for the two-second message, so its row still
        // shows the token.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(later, text(rows(chat).get(2), R.id.tv_chatcontent));

        // A real 2.1 s sleep passes the two-second limit. After it, tapping the row gives the
        // burned toast and the row's text becomes the burned string.
        Thread.sleep(2100);
        rows(chat).get(2).findViewById(R.id.bubble).performClick();
        assertEquals("此消息已被阅后焚烧", ShadowToast.getTextOfLatestToast());
        until(() -> burned.equals(text(rows(chat).get(2), R.id.tv_chatcontent)));
    }

    @Test
    public void aTextThatFailedIsSentAgainFromItsRow() throws Exception {
        signInWithAFriend();
        final ChatActivity chat = openChat();
        Context app = RuntimeEnvironment.getApplication();
        // Pointing the server setting at port 1 of the loopback address makes the send fail, so
        // the row shows its status icon.
        SharedPreferenceUtil.setSharedPreference(app, "server", "http://127.0.0.1:1");
        write(chat, "再试一次");
        keypad(chat).findViewById(R.id.skip_btn_new).performClick();
        until(() -> rows(chat).size() == 1 && rows(chat).get(0).findViewById(R.id.msg_status).isShown());

        SharedPreferenceUtil.setSharedPreference(app, "server", server.url());
        // Tapping the status opens a confirmation popup. Confirming resends to the restored
        // server, and the icon hides once the send succeeds.
        rows(chat).get(0).findViewById(R.id.msg_status).performClick();
        popup(R.id.sure).findViewById(R.id.sure).performClick();
        assertEquals("再试一次", body(sentToFriend("TXT")));
        until(() -> !rows(chat).get(0).findViewById(R.id.msg_status).isShown());
    }

    @Test
    public void aFreeAccountsFilesCountAgainstItsQuotaWhichWhenUsedUpStopsEncryptedFilesUntilVip() throws Exception {
        // sends of an earlier day (of ME, the first account) don't count today
        recordFreeSends(1, AppApi.FREE_SENDS, "2026-01-01 09:00:00");
        signInWithAFriend();
        AppState state = AppApi.of(server).state;
        // This leaves ME one free send, which the next file uses up. cansend then reads -100 and
        // the server reports zero remaining.
        recordFreeSends(state.account(ME).id, AppApi.FREE_SENDS - 1);
        final ChatActivity chat = openChat();
        File plain = new File(chat.getFilesDir(), "report.txt");
        Files.write(plain.toPath(), "季度报告".getBytes("UTF-8"));
        sendFile(chat, plain, "246810");
        sentToFriend("FILE");
        waitFor(() -> "-100".equals(pref("cansend")));
        assertEquals(0, state.remainingSends(state.account(ME).id));

        final String upgrade = chat.getString(R.string.to_inprove_level);
        sendFile(chat, plain, "246810");
        // The second file is refused with the upgrade popup instead of reaching the relay.
        until(() -> popup(R.id.text) != null && upgrade.equals(text(popup(R.id.text), R.id.text)));
        popup(R.id.sure).findViewById(R.id.sure).performClick();
        fileFromFriend(plain, "135790");
        until(() -> rows(chat).size() == 2);
        // the received file is reported as received traffic, which the quota doesn't count
        waitFor(() -> state.flows.get(state.flows.size() - 1).msgReceiveorsend == 1);
        download(chat, rows(chat).get(1));
        until(() -> popup(R.id.text) != null);
        assertEquals(upgrade, text(popup(R.id.text), R.id.text));
        // Downloading also shows the upgrade popup rather than the key pad that ps_one_one belongs
        // to.
        assertNull(popup(R.id.ps_one_one));
        popup(R.id.sure).findViewById(R.id.sure).performClick();

        // Raising the in-memory user to VIP level 1 lets the next file go to the relay at once.
        BaseApplication.curUser.setAccountViplevel(1);
        sendFile(chat, plain, "246810");
        sentToFriend("FILE");
        assertTrue(received.isEmpty());
    }

    @Test
    public void aFailedDownloadIsToldAndATapLaterFetchesTheFileAndOpensIt() throws Exception {
        signInWithAFriend();
        final ChatActivity chat = openChat();
        JsonObject file = new JsonObject();
        file.addProperty("fileName", "notes.txt");
        // The server holds no file at this path yet, so the first download fails with a toast.
        file.addProperty("remoteUrl", server.url() + "/chat/files/notes");
        fromFriend("FILE", file);
        until(() -> rows(chat).size() == 1);
        download(chat, rows(chat).get(0));
        final String failed = chat.getString(R.string.Failed_to_download_file);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(failed));

        // Once the server has the bytes, tapping the same row fetches them and opens them with
        // ACTION_VIEW, typed text/plain from the .txt name.
        server.files.put("/chat/files/notes", "笔记".getBytes("UTF-8"));
        download(chat, rows(chat).get(0));
        Intent view = waitForStart(chat, Intent.ACTION_VIEW);
        assertEquals("text/plain", view.getType());
        // Returning from the viewer is when the row shows its downloaded state.
        chatScreen.pause().resume(); // back from the viewer
        until(() -> chat.getString(R.string.file_downloaded).equals(text(rows(chat).get(0), R.id.tv_file_state)));
    }
}
