package cn.renrevik.easyencryption.bean;

/**
 * One system message of appNews/queryNews; JSON keys = field names.
 */
public class MessageInfo {
    private int id;
    private String newsContent;
    private String newsCreatetime;
    private String newsUri;//可为空

    public int getId() {
        return id;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public String getNewsCreatetime() {
        return newsCreatetime;
    }

    public String getNewsUri() {
        return newsUri;
    }
}
