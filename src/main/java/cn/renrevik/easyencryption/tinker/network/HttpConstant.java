package cn.renrevik.easyencryption.tinker.network;

/**
 * Holds the patch-update info address and the patch-download address. Both are built by appending
 * a path to a single root, and being non-final they can be reassigned at runtime.
 */
public class HttpConstant {

    private static final String ROOT_URL = "https://www.imooc.com/api";
    /**
     * 补丁更新信息地址
     */
    public static String UPDATE_PATCH_URL = ROOT_URL + "/com/renrevik/doc/classification/docclassification/tinker/update.php";
    /**
     * 下载补丁地址
     */
    public static String DOWNLOAD_PATCH_URL = ROOT_URL + "/com/renrevik/doc/classification/docclassification/tinker/download_patch.php";
}
