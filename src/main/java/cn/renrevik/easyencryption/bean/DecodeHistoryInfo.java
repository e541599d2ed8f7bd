/*
 * A plain holder of four strings for one history row: the decoded code, an icon reference, a name
 * and a time, each with a getter and setter and no checks.
 */
package cn.renrevik.easyencryption.bean;

/**
 * One row of the decode history.
 */
public class DecodeHistoryInfo {
    private String code;
    private String icon;
    private String name;
    /**
     * The time stays text, so sorting rows by it compares characters, not moments.
     */
    private String time;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
