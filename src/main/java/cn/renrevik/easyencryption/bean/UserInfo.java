/*
 * Mutable, serializable holder for one account's profile, device, credential and location values,
 * read and written only through plain getters and setters that store exactly what they receive,
 * with no validation or conversion. Telephone and nickname start out holding the same placeholder
 * text, the other reference fields start null and the int fields start at 0. A single class-wide
 * key string sits beside the per-instance data; being static, it belongs to the class rather than
 * to any object and is left out when an instance is serialized.
 */
package cn.renrevik.easyencryption.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * Public, static and not final, so assigning it directly or through setLocalStorageKey changes
     * the one value every caller in the process reads afterwards; it starts as "userInfo".
     */
    public static String localStorageKey = "userInfo";
    private String accountType;
    /**
     * Starts with a non-empty placeholder rather than null, so a freshly built object reports the
     * same text for telephone and nickname until the setters replace it.
     */
    private String accountTelephone = "匿名";
    /**
     * Primitive int, so an unset id reads as 0 and cannot be told apart from a real id of 0.
     */
    private int id;
    private String accountCreatetime;
    private int accountOstype;
    private String accountOsversion;
    private String accountViewstage;
    private String accountNickname = "匿名";
    private String accountIcon;
    private int accountViplevel;
    private int accountSatisfaction;
    private String accountTocken;

   private String accountAppuuid;//唯一识别号
    private String accountActivated;//激活账号
    /**
     * Coordinates are kept as text and never parsed here, so a value that is not a number is
     * stored unchanged and callers must convert it themselves.
     */
    private String  accountLatitude;//纬度
    private String  accountLongitude;//经度
    private String accountPwd;//密码

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountAppuuid() {
        return accountAppuuid;
    }

    public void setAccountAppuuid(String accountAppuuid) {
        this.accountAppuuid = accountAppuuid;
    }

    public String getAccountActivated() {
        return accountActivated;
    }

    public void setAccountActivated(String accountActivated) {
        this.accountActivated = accountActivated;
    }

    public String getAccountLatitude() {
        return accountLatitude;
    }

    public void setAccountLatitude(String accountLatitude) {
        this.accountLatitude = accountLatitude;
    }

    public String getAccountLongitude() {
        return accountLongitude;
    }

    public void setAccountLongitude(String accountLongitude) {
        this.accountLongitude = accountLongitude;
    }

    public String getAccountPwd() {
        return accountPwd;
    }

    public void setAccountPwd(String accountPwd) {
        this.accountPwd = accountPwd;
    }

    /**
     * Passing null overwrites the placeholder default, after which getAccountNickname returns null
     * instead of the starting text; setAccountTelephone behaves the same way.
     */
    public void setAccountNickname(String accountNickname) {
        this.accountNickname = accountNickname;
    }

    public void setAccountIcon(String accountIcon) {
        this.accountIcon = accountIcon;
    }

    public void setAccountTelephone(String accountTelephone) {
        this.accountTelephone = accountTelephone;
    }

    public void setAccountCreatetime(String accountCreatetime) {
        this.accountCreatetime = accountCreatetime;
    }

    public void setAccountOstype(int accountOstype) {
        this.accountOstype = accountOstype;
    }

    public void setAccountOsversion(String accountOsversion) {
        this.accountOsversion = accountOsversion;
    }

    public void setAccountViewstage(String accountViewstage) {
        this.accountViewstage = accountViewstage;
    }

    public void setAccountViplevel(int accountViplevel) {
        this.accountViplevel = accountViplevel;
    }

    public void setAccountSatisfaction(int accountSatisfaction) {
        this.accountSatisfaction = accountSatisfaction;
    }

    public void setAccountTocken(String accountTocken) {
        this.accountTocken = accountTocken;
    }

    public static String getLocalStorageKey() {

        return localStorageKey;
    }

    /**
     * Writes the static field shared by all instances, so the new key applies process-wide, not
     * only to the object a caller happens to hold.
     */
    public static void setLocalStorageKey(String localStorageKey) {
        UserInfo.localStorageKey = localStorageKey;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {

        return id;
    }

    public String getAccountTelephone() {
        return accountTelephone;
    }

    public String getAccountCreatetime() {
        return accountCreatetime;
    }

    public int getAccountOstype() {
        return accountOstype;
    }

    public String getAccountOsversion() {
        return accountOsversion;
    }

    public String getAccountViewstage() {
        return accountViewstage;
    }

    public String getAccountNickname() {
        return accountNickname;
    }

    public String getAccountIcon() {
        return accountIcon;
    }

    public int getAccountViplevel() {
        return accountViplevel;
    }

    public int getAccountSatisfaction() {
        return accountSatisfaction;
    }

    public String getAccountTocken() {
        return accountTocken;
    }

    /**
     * Builds the text by plain concatenation of every instance field, with null references shown
     * as "null" and the static key left out.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "id=" + id +
                ", accountTelephone='" + accountTelephone + '\'' +
                ", accountCreatetime='" + accountCreatetime + '\'' +
                ", accountOstype=" + accountOstype +
                ", accountOsversion='" + accountOsversion + '\'' +
                ", accountViewstage='" + accountViewstage + '\'' +
                ", accountNickname='" + accountNickname + '\'' +
                ", accountIcon='" + accountIcon + '\'' +
                ", accountViplevel=" + accountViplevel +
                ", accountSatisfaction=" + accountSatisfaction +
                ", accountTocken='" + accountTocken + '\'' +
                ", accountType='" + accountType + '\'' +
                ", accountAppuuid='" + accountAppuuid + '\'' +
                ", accountActivated='" + accountActivated + '\'' +
                ", accountLatitude='" + accountLatitude + '\'' +
                ", accountLongitude='" + accountLongitude + '\'' +
                ", accountPwd='" + accountPwd + '\'' +
                '}';
    }
}
