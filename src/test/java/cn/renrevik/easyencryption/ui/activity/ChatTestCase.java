package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.easeui.ui.EaseShowNormalFileActivity;
import cn.renrevik.easyencryption.utils.GSonUtil;
import localserver.ChatApi;

import static org.robolectric.Shadows.shadowOf;

/** The chat tests' start: the app's user (ME) and a friend (FRIEND), both accounts of the local server. */
public abstract class ChatTestCase extends AppTestCase {

    protected ActivityController<ChatActivity> chatScreen;
    /** What the app sent to FRIEND through the relay, in order. */
    protected final List<JsonObject> received = new ArrayList<>();

    @Before
    public void grantRecordingAndStorage() {
        grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** waitFor, with the main looper's clock going on (the lists refresh 100 ms after a change). */
    protected static void until(final Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** The chat with FRIEND, opened as the conversation list and the friend card open it. */
    protected ChatActivity openChat() {
        ChatInfo info = new ChatInfo();
        info.setChatType(1);
        info.setToChatUsername(FRIEND);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatInfo", GSonUtil.createGSon().toJson(info));
        chatScreen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        return chatScreen.get();
    }

    /** The key pad of a screen (its CodePopupWindow), once it shows. */
    protected static View keypad(Object screen) throws Exception {
        Field field = screen.getClass().getDeclaredField("codePopupWindow");
        field.setAccessible(true);
        final PopupWindow pad = (PopupWindow) field.get(screen);
        waitFor(pad::isShowing);
        return pad.getContentView();
    }

    /** Polls the relay for what reached FRIEND until a message is there that matches. */
    protected JsonObject sentToFriend(final String type) throws Exception {
        until(() -> {
            for (JsonElement event : ChatApi.of(server).poll(FRIEND)) {
                if (event.getAsJsonObject().has("message")) {
                    received.add(event.getAsJsonObject().getAsJsonObject("message"));
                }
            }
            for (JsonObject message : received) {
                if (message.get("type").getAsString().equals(type)) {
                    return true;
                }
            }
            return false;
        });
        for (JsonObject message : received) {
            if (message.get("type").getAsString().equals(type)) {
                received.remove(message);
                return message;
            }
        }
        return null;
    }

    /** FRIEND sends ME a message of type with body and attributes ("name", value, ...). */
    protected void fromFriend(String type, JsonObject body, Object... attrs) {
        JsonObject message = new JsonObject();
        message.addProperty("from", FRIEND);
        message.addProperty("to", ME);
        message.addProperty("type", type);
        message.add("body", body);
        JsonObject attributes = new JsonObject();
        for (int i = 0; i < attrs.length; i += 2) {
            attributes.add((String) attrs[i], GSonUtil.createGSon().toJsonTree(attrs[i + 1]));
        }
        message.add("attrs", attributes);
        ChatApi.of(server).send(message);
    }

    protected void textFromFriend(String text, Object... attrs) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        fromFriend("TXT", body, attrs);
    }

    /** FRIEND sends ME the file plain encrypted with key, uploaded as the chat client uploads. */
    protected void fileFromFriend(File plain, String key) throws Exception {
        File encrypted = encrypted(plain, "txt", key, plain.getParentFile());
        String path = "/chat/files/" + encrypted.getName();
        server.files.put(path, Files.readAllBytes(encrypted.toPath()));
        JsonObject body = new JsonObject();
        body.addProperty("fileName", encrypted.getName());
        body.addProperty("fileSize", encrypted.length());
        body.addProperty("remoteUrl", server.url() + path);
        fromFriend("FILE", body);
    }

    /** Picks file in the chat's file picker and encrypts it with key on the key pad. */
    protected static void sendFile(ChatActivity chat, File file, String key) throws Exception {
        chat.findViewById(R.id.btn_file).performClick();
        pick(chat, file);
        typeKey(keypad(chat), key);
    }

    /** Taps the bubble of a received file and lets the download screen fetch it. */
    protected static void download(ChatActivity chat, View row) throws Exception {
        row.findViewById(R.id.bubble).performClick();
        open(waitForStart(chat, EaseShowNormalFileActivity.class));
    }

    /** The content of the popup window (DialogPopupWindow, key pad) showing the view id, or null. */
    @SuppressWarnings("unchecked")
    protected static View popup(int id) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field field = global.getClass().getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> views = (List<View>) field.get(global);
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(id) != null) {
                return views.get(i);
            }
        }
        return null;
    }

    /** The chat rows shown, oldest first. */
    protected static List<View> rows(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.message_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
