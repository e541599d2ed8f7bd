/*
 * Callbacks for avatar and bubble taps and long presses on a message; only the bubble click
 * returns a boolean.
 */
package cn.renrevik.easyencryption.callback;

import com.hyphenate.chat.EMMessage;

public interface MessageListItemClickListener {
    
    void onUserAvatarClick(String username);
    
    void onUserAvatarLongClick(String username);
    boolean onBubbleClick(EMMessage message);
    void onBubbleLongClick(EMMessage message);
}
