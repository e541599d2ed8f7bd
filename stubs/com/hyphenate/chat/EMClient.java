/*
 * Stand-in for the Hyphenate chat SDK's client (its Android libraries are native-only and its server can't be had):
 * any account logs in; while one is logged in and the app's setting "server" (SharedPreferences "easyencryption")
 * holds the local server's base URL, a thread polls the relay (ChatApi) every 300 ms for what other accounts sent.
 * Listeners are called on the main thread.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMClientListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private static final long POLL_MILLIS = 300;

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private Context context;
    private EMOptions options = new EMOptions();
    private volatile Handler mainHandler;
    private volatile Relay relay = new Relay(null);
    private volatile String currentUser;
    private volatile Thread poller;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Starts the client for the app: what an earlier start held (user, conversations, listeners) is dropped. */
    public synchronized void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options != null ? options : new EMOptions();
        mainHandler = new Handler(Looper.getMainLooper());
        stopSession();
        chatManager.reset(true);
        contactManager.reset(true);
        relay.sends.shutdown();
        relay.io.shutdown();
        relay = new Relay(this.context);
    }

    /** Any account logs in (there is no account server to check the password). */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            callback.onError(EMError.INVALID_USER_NAME, "no user name");
            return;
        }
        startSession(username);
        callback.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        stopSession();
        chatManager.reset(false);
        contactManager.reset(false);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** The logged-in user name, "" when nobody is logged in. */
    public String getCurrentUser() {
        String user = currentUser;
        return user == null ? "" : user;
    }

    /** The nick name would show in push notices; there is no push service here. */
    public boolean updateCurrentUserNick(String nickname) {
        return isLoggedInBefore();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    /** Data from an old SDK version never needs migrating here, so this listener is never called. */
    public void addClientListener(EMClientListener listener) {
    }

    public void removeClientListener(EMClientListener listener) {
    }

    /** An account is used on one device at a time here, so this listener is never called. */
    public void addMultiDeviceListener(EMMultiDeviceListener listener) {
    }

    public void removeMultiDeviceListener(EMMultiDeviceListener listener) {
    }

    EMOptions options() {
        return options;
    }

    Relay relay() {
        return relay;
    }

    String requireUser() throws HyphenateException {
        String user = currentUser;
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return user;
    }

    /** Runs r on the main thread (at once when init has not been called). */
    void post(Runnable r) {
        Handler handler = mainHandler;
        if (handler == null) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    private synchronized void startSession(final String user) {
        if (!user.equals(currentUser)) {
            stopSession();
            chatManager.reset(false);
            contactManager.reset(false);
        }
        currentUser = user;
        if (context != null) {
            PathUtil.getInstance().initDirs(context, user);
        }
        if (poller == null) {
            poller = new Thread(() -> poll(user), "chat-poll-" + user);
            poller.setDaemon(true);
            poller.start();
        }
    }

    private synchronized void stopSession() {
        currentUser = null;
        Thread old = poller;
        poller = null;
        if (old != null) {
            old.interrupt();
        }
    }

    private void poll(String user) {
        while (poller == Thread.currentThread()) {
            Relay current = relay;
            if (current.on()) {
                try {
                    Object events = current.post("/chat/poll", "user", user);
                    if (poller == Thread.currentThread() && events instanceof JSONArray) {
                        handle((JSONArray) events);
                    }
                } catch (HyphenateException e) {
                    // the relay is away: ask again next round
                }
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void handle(JSONArray events) {
        List<EMMessage> received = new ArrayList<>();
        List<EMMessage> read = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            String name = event == null ? "" : event.optString("event");
            try {
                if (name.equals("message")) {
                    EMMessage message = EMMessage.fromJson(event.getJSONObject("message"), false);
                    if (chatManager.receive(message)) {
                        received.add(message);
                    }
                } else if (name.equals("read")) {
                    EMMessage message = chatManager.readBy(event.optString("from"), event.optString("id"));
                    if (message != null) {
                        read.add(message);
                    }
                } else if (!name.isEmpty()) {
                    contactManager.onEvent(name, event.optString("from"), event.optString("reason"));
                }
            } catch (JSONException | IllegalArgumentException e) {
                // a malformed message is left out
            }
        }
        if (!received.isEmpty() || !read.isEmpty()) {
            chatManager.dispatch(received, read);
        }
    }
}
