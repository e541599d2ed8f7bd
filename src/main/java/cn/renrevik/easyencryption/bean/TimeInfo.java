package cn.renrevik.easyencryption.bean;

/**
 * Read time of a decoded message, as stored in the preferences "stamp" and "time".
 */
public class TimeInfo {
    private String timeStamp;
    private String time;

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
