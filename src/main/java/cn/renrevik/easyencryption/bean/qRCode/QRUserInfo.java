package cn.renrevik.easyencryption.bean.qRCode;

/**
 * The logged-in user of the QR system (resultObj of Login/CheckLogin); JSON keys = field names.
 */
public class QRUserInfo {
    /**
     * Preferences key of the stored JSON; it differs from UserInfo.localStorageKey.
     */
    public static String localStorageKey = "qrUserInfo";
    private String userid;
    private String orgid;
    private String role_id;//1管理 2赋码 3仓库 4,5中间商
    private String role_name;
    private String SerialNumber;
    private String Jobs;
    private String Dept;

    public String getUserid() {
        return userid;
    }

    public String getOrgid() {
        return orgid;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public String getJobs() {
        return Jobs;
    }

    public String getDept() {
        return Dept;
    }
}
