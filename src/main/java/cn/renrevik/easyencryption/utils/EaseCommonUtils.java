/*
 * Maps the app's chat-type numbers to the chat library's conversation types and produces the
 * one-line preview of a message.
 */
package cn.renrevik.easyencryption.utils;

import android.content.Context;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseCommonUtils {

    /**
     * CHATTYPE_SINGLE and CHATTYPE_GROUP map directly; any other value falls through to ChatRoom.
     */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == EaseConstant.CHATTYPE_GROUP) {
            return EMConversation.EMConversationType.GroupChat;
        }
        return EMConversation.EMConversationType.ChatRoom;
    }

    /**
     * The line shown for a message in the conversation list: its text, or its kind in brackets.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                // Only text messages show their content; the cast relies on a TXT message carrying
                // a text body.
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            // Kinds not listed, such as command messages, preview as an empty string.
            default:
                return "";
        }
    }
}
