/*
 * Maps one row that links an encrypted file's path to its decrypted copy, its decoded text and the
 * password used. The six-argument constructor sets every column at once in field order. The empty
 * one leaves all six null until the setters fill them.
 */
package cn.renrevik.easyencryption.bean;

/**
 * An encoded file whose decoded copy was kept, stored in the table ENCODE_FILE_INFO and looked up by
 * encodePath. isLock is "2" when the copy may be sent on without the VIP limit.
 */
public class EncodeFileInfo {
    /**
     * This is a boxed Long rather than a long, so it stays null until the row has a key. It is
     * package-private, unlike the other fields.
     */
    Long _id;
    private String encodePath;
    private String decodePath;
    private String decodeText;
    private String password;
    /**
     * isLock is a String, not a boolean, so a check must compare it with the text "2"; for
     * example, "2".equals(isLock). A null value simply fails that test.
     */
    private String isLock;

    public EncodeFileInfo() {
    }

    public EncodeFileInfo(Long _id, String encodePath, String decodePath, String decodeText, String password,
                          String isLock) {
        this._id = _id;
        this.encodePath = encodePath;
        this.decodePath = decodePath;
        this.decodeText = decodeText;
        this.password = password;
        this.isLock = isLock;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getEncodePath() {
        return encodePath;
    }

    public void setEncodePath(String encodePath) {
        this.encodePath = encodePath;
    }

    public String getDecodePath() {
        return decodePath;
    }

    public void setDecodePath(String decodePath) {
        this.decodePath = decodePath;
    }

    public String getDecodeText() {
        return decodeText;
    }

    public void setDecodeText(String decodeText) {
        this.decodeText = decodeText;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }
}
