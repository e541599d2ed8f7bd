/*
 * Holds string constants shared across the app on top of those inherited from EaseConstant:
 * reasons an account was logged out, keys for the fixed contact-list entries, broadcast action
 * names for group and contact changes, and extra keys for joining a conference.
 */
package cn.renrevik.easyencryption.utils;

public class Constant extends EaseConstant{

    /**
     * 账号在别处登录
     */
    public static final String ACCOUNT_CONFLICT = "conflict";
    /**
     * 账号被移除
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    /**
     * 账号被禁止
     */
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";
    /**
     * 账号被其他账号通过更改密码将此账号强制下线
     */
    public final static String ACCOUNT_KICKED_BY_CHANGE_PASSWORD = "kicked_by_change_password";
    /**
     * 账号被其他设备登录而强制下线
     */
    public final static String ACCOUNT_KICKED_BY_OTHER_DEVICE = "kicked_by_another_device";

    /**
     * 新朋友
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * 群聊
     */
    public static final String GROUP_USERNAME = "item_groups";
    /**
     * 聊天室
     */
    public static final String CHAT_ROOM = "item_chatroom";
    /**
     * 聊天机器人
     */
    public static final String CHAT_ROBOT = "item_robots";

    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    /**
     * demo群成员添加变动广播
     */
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    /**
     * Broadcast action for changes to the contact list, the counterpart of the group action above.
     */
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    /**
     * Action names for a received invitation and a received message. Their string values differ
     * from the constant names, so match on the values.
     */
    public static final String ACTION_RECEIVE_INITED = "action_contact_receive_invite";
    public static final String ACTION_RECEIVE_MESSAGE = "action_contact_receive_message";

    /**
     * 入会密码
     */
    public static final String EXTRA_CONFERENCE_PASS = "password";
    /**
     * 入会id
     */
    public static final String EXTRA_CONFERENCE_ID = "confId";
    /**
     * 入会是否为创建者
     */
    public static final String EXTRA_CONFERENCE_IS_CREATOR = "is_creator";
}
