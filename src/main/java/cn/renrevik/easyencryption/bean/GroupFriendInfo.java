package cn.renrevik.easyencryption.bean;

/**
 * A member of a chat group, stored in the table GROUP_FRIEND_INFO with the same columns as a friend.
 */
public class GroupFriendInfo extends IMFriendInfo {

    public GroupFriendInfo() {
    }

    public GroupFriendInfo(Long _id, String id, String uuid, String nickName, String phone, String icon) {
        super(_id, id, uuid, nickName, phone, icon);
    }
}
