package cn.renrevik.easyencryption.utils;

/**
 * Phone brands (Build.BRAND in upper case) whose systems keep the app alive on their own.
 */
public class DifferentNotifications {
    public static final String SYSTEM_OPPO = "OPPO";
    public static final String SYSTEM_XIAOMI = "XIAOMI";
    public static final String SYSTEM_HUAWEI = "HUAWEI";
    public static final String SYSTEM_HUAWEI_HONOR = "HONOR";
}
