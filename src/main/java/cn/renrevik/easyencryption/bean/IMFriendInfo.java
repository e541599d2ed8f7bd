package cn.renrevik.easyencryption.bean;

/**
 * A chat friend, stored in the table IMFRIEND_INFO. _id is the local row key, id the friend's
 * account id (a number as text) and phone the chat user name.
 */
public class IMFriendInfo {
    Long _id;
    private String id;
    private String uuid;
    private String nickName;
    private String phone;
    private String icon;

    public IMFriendInfo() {
    }

    public IMFriendInfo(Long _id, String id, String uuid, String nickName, String phone, String icon) {
        this._id = _id;
        this.id = id;
        this.uuid = uuid;
        this.nickName = nickName;
        this.phone = phone;
        this.icon = icon;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
