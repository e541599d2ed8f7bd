package cn.renrevik.easyencryption.bean;

/**
 * Who a chat is with, passed to ChatActivity as JSON under "chatInfo".
 */
public class ChatInfo {
    private int chatType;
    private String toChatUsername;

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    public void setToChatUsername(String toChatUsername) {
        this.toChatUsername = toChatUsername;
    }
}
