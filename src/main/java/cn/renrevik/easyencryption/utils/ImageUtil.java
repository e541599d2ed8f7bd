package cn.renrevik.easyencryption.utils;

import android.content.Context;
import android.net.Uri;

public class ImageUtil {

    /**
     * The file path of a picked image (see ContentUriUtil).
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        return ContentUriUtil.getPath(context, uri);
    }
}
