/*
 * Stand-in for the Hyphenate chat SDK's chat manager: the conversations, kept in memory, and the messages sent
 * and received through the relay (ChatApi on the local server) while the "server" setting is on. With it off,
 * a sent message just stays in its conversation.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** All conversations stay in memory: there is nothing to load. */
    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        synchronized (conversations) {
            return new LinkedHashMap<>(conversations);
        }
    }

    public EMConversation getConversation(String id) {
        synchronized (conversations) {
            return conversations.get(id);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null && createIfNotExists) {
                conversation = new EMConversation(id, type);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    /**
     * The deleteMessages flag is ignored: the conversation and its messages leave memory either
     * way, whereas the SDK keeps the locally stored messages when the flag is false.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        synchronized (conversations) {
            return conversations.remove(id) != null;
        }
    }

    /**
     * Only the in-memory conversations are searched, where the SDK also looks the message up in
     * its local database.
     */
    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.find(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Stores message in its conversation as it is (unsent, it stays in CREATE). */
    public void saveMessage(EMMessage message) {
        conversationOf(message).add(message);
    }

    /** Stores message and sends it; its status callback tells how that went (from a worker thread). */
    public void sendMessage(final EMMessage message) {
        saveMessage(message);
        final Relay relay = client.relay();
        final EMFileMessageBody file = message.body instanceof EMFileMessageBody ? (EMFileMessageBody) message.body : null;
        // Unlike the SDK, which reports from its own threads, these first three outcomes call the
        // callback at once on the caller's thread, before sendMessage returns.
        if (!client.isLoggedInBefore()) {
            finish(message, new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in"));
        } else if (file != null && !new File(file.localUrl).isFile()) {
            finish(message, new HyphenateException(EMError.FILE_NOT_FOUND, "no file " + file.localUrl));
        } else if (!relay.on()) {
            // With the relay off the message is marked SUCCESS and reported as sent although it
            // reaches no one.
            finish(message, null);
        } else {
            message.status = EMMessage.Status.INPROGRESS;
            relay.sends.execute(() -> {
                try {
                    if (file != null) {
                        file.remoteUrl = relay.upload(new File(file.localUrl));
                    }
                    relay.post("/chat/send", "msg", message.toJson(false).toString());
                    finish(message, null);
                } catch (HyphenateException e) {
                    finish(message, e);
                }
            });
        }
    }

    /** Fetches the attachment of a received message to its local path; the status callback tells how it went. */
    public void downloadAttachment(final EMMessage message) {
        if (!(message.body instanceof EMFileMessageBody)) {
            finish(message, new HyphenateException(EMError.MESSAGE_INVALID, "no attachment"));
            return;
        }
        final EMFileMessageBody file = (EMFileMessageBody) message.body;
        final Relay relay = client.relay();
        relay.io.execute(() -> {
            File target = new File(file.localUrl);
            try {
                if (!file.remoteUrl.isEmpty()) {
                    relay.download(file.remoteUrl, target, message);
                } else if (!target.isFile()) {
                    throw new HyphenateException(EMError.FILE_NOT_FOUND, "no file " + file.localUrl);
                }
                finish(message, null);
            } catch (HyphenateException e) {
                finish(message, e);
            }
        });
    }

    /** Marks the received message read back to its sender. */
    public void ackMessageRead(final String to, final String msgId) throws HyphenateException {
        final String me = client.requireUser();
        EMMessage message = getMessage(msgId);
        if (message != null) {
            message.acked = true;
        }
        final Relay relay = client.relay();
        if (relay.on()) {
            relay.sends.execute(() -> {
                try {
                    relay.post("/chat/ack", "from", me, "to", to, "id", msgId);
                } catch (HyphenateException e) {
                    // the relay is away: the sender is not told
                }
            });
        }
    }

    private void finish(EMMessage message, HyphenateException error) {
        message.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
        EMCallBack callback = message.callback;
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onError(error.getErrorCode(), error.getDescription());
        }
    }

    private EMConversation conversationOf(EMMessage message) {
        EMConversation.EMConversationType type = message.chatType == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : message.chatType == EMMessage.ChatType.ChatRoom
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        return getConversation(message.conversationId(), type, true);
    }

    /** Stores a message that came through the relay, its attachment to be fetched to its own folder. */
    boolean receive(EMMessage message) {
        if (message.body instanceof EMFileMessageBody) {
            EMFileMessageBody file = (EMFileMessageBody) message.body;
            File folder = message.type == EMMessage.Type.IMAGE ? PathUtil.getInstance().getImagePath()
                    : message.type == EMMessage.Type.VOICE ? PathUtil.getInstance().getVoicePath()
                    : message.type == EMMessage.Type.VIDEO ? PathUtil.getInstance().getVideoPath()
                    : PathUtil.getInstance().getFilePath();
            file.localUrl = new File(new File(folder, message.msgId), file.fileName).getPath();
        }
        return conversationOf(message).add(message);
    }

    /** The sent message msgId that reader has read, or null. */
    EMMessage readBy(String reader, String msgId) {
        EMConversation conversation = getConversation(reader);
        EMMessage message = conversation == null ? null : conversation.find(msgId);
        if (message != null) {
            message.acked = true;
        }
        return message;
    }

    /** Tells the listeners, on the main thread. */
    void dispatch(final List<EMMessage> received, final List<EMMessage> read) {
        client.post(() -> {
            for (EMMessageListener listener : listeners) {
                if (!received.isEmpty()) {
                    listener.onMessageReceived(new ArrayList<>(received));
                }
                if (!read.isEmpty()) {
                    listener.onMessageRead(new ArrayList<>(read));
                }
            }
        });
    }

    void reset(boolean listenersToo) {
        synchronized (conversations) {
            conversations.clear();
        }
        if (listenersToo) {
            listeners.clear();
        }
    }
}
