package cn.renrevik.easyencryption.bean;

/**
 * Sender and password of an encoded message (older decode popups).
 */
public class EncodeInfo {
    private UserInfo userInfo;
    private String adbookPassword;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getAdbookPassword() {
        return adbookPassword;
    }
}
