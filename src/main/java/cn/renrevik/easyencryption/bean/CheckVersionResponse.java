/*
 * Holds the newest published app version from the server reply. There are only getters and no
 * setters, so the four fields keep whatever the JSON gave, or null for a missing key.
 */
package cn.renrevik.easyencryption.bean;

/**
 * resultObj of appVersion/queryMaxVersion; JSON keys = field names.
 */
public class CheckVersionResponse {
    private String versionctVersion;//版本号
    private String versionctCreatetime;//发布时间
    private String versionctNote;//更新说明
    private String versionctUri;//安装包地址

    /**
     * The version is returned as text. Nothing here compares it with the installed version, so any
     * newer-or-not decision is left to the caller.
     */
    public String getVersionctVersion() {
        return versionctVersion;
    }

    public String getVersionctCreatetime() {
        return versionctCreatetime;
    }

    public String getVersionctNote() {
        return versionctNote;
    }

    public String getVersionctUri() {
        return versionctUri;
    }
}
