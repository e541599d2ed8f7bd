package cn.renrevik.easyencryption.easeui.widget.chatrow;

/**
 * Hook through which a chat screen could add its own kinds of rows (named by
 * EaseChatFragmentHelper.onSetCustomChatRowProvider); the app adds none.
 */
public interface EaseCustomChatRowProvider {
}
