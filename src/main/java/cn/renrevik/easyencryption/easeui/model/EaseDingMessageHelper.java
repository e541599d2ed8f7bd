package cn.renrevik.easyencryption.easeui.model;

import com.hyphenate.chat.EMMessage;

/**
 * Tells "ding" messages (messages that ask for read receipts, flagged by an attribute) apart.
 */
public class EaseDingMessageHelper {
    private static final String KEY_DING = "EMDingMessage";
    private static EaseDingMessageHelper instance;

    public static synchronized EaseDingMessageHelper get() {
        if (instance == null) {
            instance = new EaseDingMessageHelper();
        }
        return instance;
    }

    public boolean isDingMessage(EMMessage message) {
        return message.getBooleanAttribute(KEY_DING, false);
    }
}
