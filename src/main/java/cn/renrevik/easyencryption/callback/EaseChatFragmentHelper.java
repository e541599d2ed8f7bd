package cn.renrevik.easyencryption.callback;

import android.view.View;

import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseCustomChatRowProvider;

import com.hyphenate.chat.EMMessage;

/**
 * Hooks that a chat screen calls into. For onExtendMenuItemClick, returning true means the
 * implementer overrides the default handling.
 */
public interface EaseChatFragmentHelper {
    /**
     * set message attribute
     */
    void onSetMessageAttributes(EMMessage message);

    /**
     * enter to chat detail
     */
    void onEnterToChatDetails();
    
    /**
     * on avatar clicked
     */
    void onAvatarClick(String username);

    /**
     * Long-press counterpart of onAvatarClick. Unlike the bubble handlers, it returns nothing.
     */
    void onAvatarLongClick(String username);
    
    /**
     * on message bubble clicked
     */
    boolean onMessageBubbleClick(EMMessage message);
    
    /**
     * on message bubble long pressed
     */
    void onMessageBubbleLongClick(EMMessage message);
    
    /**
     * on extend menu item clicked
     * return true if you want to override
     */
    boolean onExtendMenuItemClick(int itemId, View view);
    
    
    /**
     * chat row provider
     */
    EaseCustomChatRowProvider onSetCustomChatRowProvider();
}
