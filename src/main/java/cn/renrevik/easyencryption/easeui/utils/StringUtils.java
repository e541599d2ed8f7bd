package cn.renrevik.easyencryption.easeui.utils;

/**
 * String and file-name helpers of the chat UI.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The text after the last '.', or the whole name when it has none.
     */
    public static String getExtensionName(String filename) {
        return cn.renrevik.easyencryption.utils.Utils.getExtensionName(filename);
    }

    /**
     * The last part of a path, after the last '/'.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
