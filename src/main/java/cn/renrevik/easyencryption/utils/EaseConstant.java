package cn.renrevik.easyencryption.utils;

/**
 * The chat types the chat screens pass around (ChatInfo.chatType).
 */
public class EaseConstant {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
}
