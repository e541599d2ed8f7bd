/*
 * Checks whether the device uses an on-screen navigation bar and measures how tall it is.
 */
package cn.renrevik.easyencryption.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

public class FullScreenUtil {

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system does not define that resource, which reads as no
        // bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * The height of the on-screen navigation bar: the screen's full height less the usable height.
     */
    public static int getVirtualBarHeigh(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        // Real metrics include system decorations; plain metrics do not: 2340 real minus 2220
        // usable gives 120. A negative difference is clamped to 0.
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
