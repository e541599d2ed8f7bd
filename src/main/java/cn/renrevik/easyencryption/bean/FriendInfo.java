package cn.renrevik.easyencryption.bean;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * A friend in the address list. Sorted by the first letter of the name ("#" last), then by name.
 */
public class FriendInfo implements Serializable, Comparable<FriendInfo> {
    private int id;
    private String adbookTelephone;
    private String adbookUsername;
    private String adbookIcon;
    private String adbookPassword;//备注
    private boolean comMeg;

    public void setId(int id) {
        this.id = id;
    }

    public String getAdbookTelephone() {
        return adbookTelephone;
    }

    public void setAdbookTelephone(String adbookTelephone) {
        this.adbookTelephone = adbookTelephone;
    }

    public String getAdbookUsername() {
        return adbookUsername;
    }

    public void setAdbookUsername(String adbookUsername) {
        this.adbookUsername = adbookUsername;
    }

    public String getAdbookIcon() {
        return adbookIcon;
    }

    public void setAdbookIcon(String adbookIcon) {
        this.adbookIcon = adbookIcon;
    }

    public String getAdbookPassword() {
        return adbookPassword;
    }

    public boolean isComMeg() {
        return comMeg;
    }

    public String getNameFirstLetter() {
        return firstLetter(adbookUsername);
    }

    @Override
    public int compareTo(FriendInfo other) {
        String letter = getNameFirstLetter();
        String otherLetter = other.getNameFirstLetter();
        if (!letter.equals(otherLetter)) {
            // "#" sorts after the letters A to Z
            return letter.equals("#") ? 1 : otherLetter.equals("#") ? -1 : letter.compareTo(otherLetter);
        }
        String name = adbookUsername == null ? "" : adbookUsername;
        return name.compareTo(other.adbookUsername == null ? "" : other.adbookUsername);
    }

    /** GB2312 codes where the level-1 Chinese characters of each pinyin initial begin. */
    private static final int[] GB_STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1, 0xD7FA};
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /**
     * Upper-case first letter of a name: a Latin letter as it is, a common Chinese character by
     * the initial of its pinyin, anything else "#".
     */
    static String firstLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        char c = name.trim().charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        try {
            byte[] gb = String.valueOf(c).getBytes("GBK");
            if (gb.length == 2) {
                int code = ((gb[0] & 0xff) << 8) | (gb[1] & 0xff);
                for (int i = 0; i < GB_LETTERS.length(); i++) {
                    if (code >= GB_STARTS[i] && code < GB_STARTS[i + 1]) {
                        return String.valueOf(GB_LETTERS.charAt(i));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "#";
    }
}
