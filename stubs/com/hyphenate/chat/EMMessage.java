/*
 * Stand-in for the Hyphenate chat SDK's message: who sent it to whom, its body, its extra attributes and its
 * state on this device. It travels as JSON, through the relay and in a Parcel (an Intent extra).
 */
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EMMessage implements Parcelable {

    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    String msgId;
    String from;
    String to;
    long msgTime;
    Type type;
    ChatType chatType = ChatType.Chat;
    Direct direct = Direct.SEND;
    volatile Status status = Status.CREATE;
    volatile boolean unread;
    volatile boolean acked;
    EMMessageBody body;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    volatile EMCallBack callback;

    private EMMessage() {
    }

    private static EMMessage createSend(Type type, EMMessageBody body, String to) {
        EMMessage message = new EMMessage();
        message.msgId = System.currentTimeMillis() + String.format("%04d", SEQUENCE.incrementAndGet() % 10000);
        message.from = EMClient.getInstance().getCurrentUser();
        message.to = to;
        message.msgTime = System.currentTimeMillis();
        message.type = type;
        message.body = body;
        return message;
    }

    private static EMMessage createFileSend(Type type, EMFileMessageBody body, String path, String to) {
        body.setFile(path);
        return createSend(type, body, to);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSend(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createFileSendMessage(String filePath, String to) {
        return createFileSend(Type.FILE, new EMNormalFileMessageBody(), filePath, to);
    }

    /**
     * The sendOriginalImage flag is ignored in this stub, so the image file is always sent as it
     * is; in the Hyphenate SDK, passing false has the image compressed before it is sent.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return createFileSend(Type.IMAGE, new EMImageMessageBody(), imagePath, to);
    }

    /** The length (and a video's thumbnail) are not kept: nothing here shows them. */
    public static EMMessage createVoiceSendMessage(String voicePath, int timeLength, String to) {
        return createFileSend(Type.VOICE, new EMVoiceMessageBody(), voicePath, to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        return createFileSend(Type.VIDEO, new EMVideoMessageBody(), videoPath, to);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The other user of a one-to-one chat, or the group or room. */
    public String conversationId() {
        return direct == Direct.RECEIVE && chatType == ChatType.Chat ? from : to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /** Received: a read receipt went back to the sender. Sent: the receiver has read it. */
    public boolean isAcked() {
        return acked;
    }

    public EMMessageBody getBody() {
        return body;
    }

    /** Called when this message has been sent, or its attachment downloaded, or that failed. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public void setAttribute(String name, boolean value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, String value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, JSONObject value) {
        putAttribute(name, value);
    }

    public boolean getBooleanAttribute(String name) throws HyphenateException {
        return attribute(name, Boolean.class);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        try {
            return getBooleanAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public String getStringAttribute(String name) throws HyphenateException {
        return attribute(name, String.class);
    }

    public String getStringAttribute(String name, String defaultValue) {
        try {
            return getStringAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public JSONArray getJSONArrayAttribute(String name) throws HyphenateException {
        return attribute(name, JSONArray.class);
    }

    private synchronized void putAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    private synchronized <T> T attribute(String name, Class<T> kind) throws HyphenateException {
        Object value = attributes.get(name);
        if (!kind.isInstance(value)) {
            throw new HyphenateException(EMError.MESSAGE_INVALID, "no " + kind.getSimpleName() + " attribute " + name);
        }
        return kind.cast(value);
    }

    /** Takes over another copy's attributes and state (EMConversation.updateMessage). */
    void copyFrom(EMMessage other) {
        Map<String, Object> copy;
        synchronized (other) {
            copy = new LinkedHashMap<>(other.attributes);
        }
        synchronized (this) {
            attributes.clear();
            attributes.putAll(copy);
        }
        body = other.body;
        status = other.status;
        unread = other.unread;
        acked = other.acked;
    }

    /** The message as JSON; local adds its state on this device (direction, status, file paths). */
    synchronized JSONObject toJson(boolean local) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", msgId).put("from", from).put("to", to).put("time", msgTime)
                    .put("type", type.name()).put("chatType", chatType.name());
            JSONObject bodyJson = new JSONObject();
            body.write(bodyJson, local);
            json.put("body", bodyJson);
            JSONObject attrs = new JSONObject();
            for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                attrs.put(entry.getKey(), entry.getValue());
            }
            json.put("attrs", attrs);
            if (local) {
                json.put("direct", direct.name()).put("status", status.name()).put("unread", unread)
                        .put("acked", acked);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A message from its JSON; without local state it is one just received. */
    static EMMessage fromJson(JSONObject json, boolean local) throws JSONException {
        EMMessage message = new EMMessage();
        message.msgId = json.getString("id");
        message.from = json.getString("from");
        message.to = json.getString("to");
        message.msgTime = json.optLong("time", System.currentTimeMillis());
        message.type = Type.valueOf(json.getString("type"));
        message.chatType = ChatType.valueOf(json.optString("chatType", ChatType.Chat.name()));
        message.body = EMMessageBody.read(message.type, json.optJSONObject("body") == null ? new JSONObject()
                : json.getJSONObject("body"), local);
        JSONObject attrs = json.optJSONObject("attrs");
        if (attrs != null) {
            for (Iterator<String> names = attrs.keys(); names.hasNext(); ) {
                String name = names.next();
                message.attributes.put(name, attrs.get(name));
            }
        }
        if (local) {
            message.direct = Direct.valueOf(json.getString("direct"));
            message.status = Status.valueOf(json.getString("status"));
            message.unread = json.optBoolean("unread");
            message.acked = json.optBoolean("acked");
        } else {
            message.direct = Direct.RECEIVE;
            message.status = Status.SUCCESS;
            message.unread = true;
        }
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson(true).toString());
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            try {
                return fromJson(new JSONObject(source.readString()), true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };

    @Override
    public String toString() {
        return "EMMessage{" + msgId + " " + type + " " + from + "->" + to + " " + status + "}";
    }
}
