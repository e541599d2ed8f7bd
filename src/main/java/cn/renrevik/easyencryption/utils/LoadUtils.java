package cn.renrevik.easyencryption.utils;

import android.content.Context;

import cn.renrevik.easyencryption.application.BaseApplication;

/**
 * The application context and the network image cache, for code that has no context of its own.
 * BaseApplication sets both when the app starts.
 */
public class LoadUtils {
    public static Context context;
    public static BaseApplication.BitmapCache cache;
}
