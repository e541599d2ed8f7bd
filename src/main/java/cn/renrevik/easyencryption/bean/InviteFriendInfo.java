package cn.renrevik.easyencryption.bean;

/**
 * A friend request received, stored in the table INVITE_FRIEND_INFO. isReceived is 0 while it is
 * unanswered and 1 once accepted.
 */
public class InviteFriendInfo extends IMFriendInfo {
    private String message;//申请理由
    private int isReceived;

    public InviteFriendInfo() {
    }

    public InviteFriendInfo(Long _id, String id, String uuid, String nickName, String phone, String icon,
                            String message, int isReceived) {
        super(_id, id, uuid, nickName, phone, icon);
        this.message = message;
        this.isReceived = isReceived;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIsReceived() {
        return isReceived;
    }

    public void setIsReceived(int isReceived) {
        this.isReceived = isReceived;
    }
}
