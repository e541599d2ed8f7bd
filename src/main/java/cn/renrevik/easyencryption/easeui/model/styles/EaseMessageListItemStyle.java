package cn.renrevik.easyencryption.easeui.model.styles;

/**
 * Display options of the message list rows; the Builder holds the defaults (avatar shown, nickname
 * hidden).
 */
public class EaseMessageListItemStyle {
    private final boolean showUserNick;
    private final boolean showAvatar;

    public EaseMessageListItemStyle(Builder builder) {
        showUserNick = builder.showUserNick;
        showAvatar = builder.showAvatar;
    }

    public boolean isShowUserNick() {
        return showUserNick;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public static final class Builder {
        private boolean showUserNick = false;
        private boolean showAvatar = true;
    }
}
