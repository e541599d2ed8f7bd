/*
 * Wraps one private SharedPreferences file for string settings: reads default to "", and writes
 * and removals go through apply, so later reads see them at once while the disk write happens in
 * the background.
 */
package cn.renrevik.easyencryption.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all String values in one SharedPreferences file.
 */
public class SharedPreferenceUtil {

    public static final String FILE_NAME = "easyencryption";

    /**
     * Goes through the application context, so an activity or a service reaches the same file.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "", never null.
     */
    public static String getSahrePreference(Context context, String key) {
        String value = preferences(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static void setSharedPreference(Context context, String key, String value) {
        // apply reports no failure; the value is in memory before it returns.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void removeSharedPreference(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
