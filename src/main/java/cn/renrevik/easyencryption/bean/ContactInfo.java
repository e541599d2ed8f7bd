package cn.renrevik.easyencryption.bean;

import android.graphics.Bitmap;

/**
 * A contact of the phone book, and whether its number is a registered account.
 */
public class ContactInfo {
    /** ISADDUSER: already a friend; ISUSER: registered, not yet a friend; ISNOUSER: not registered. */
    public enum CONTACTTYPE {
        ISADDUSER, ISUSER, ISNOUSER
    }

    private String name;
    private String phone;
    private Bitmap bitmap;//头像
    private byte[] bytes;
    private CONTACTTYPE contacttype = CONTACTTYPE.ISNOUSER;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public CONTACTTYPE getContacttype() {
        return contacttype;
    }

    public void setContacttype(CONTACTTYPE contacttype) {
        this.contacttype = contacttype;
    }

    public String getNameFirstLetter() {
        return FriendInfo.firstLetter(name);
    }
}
