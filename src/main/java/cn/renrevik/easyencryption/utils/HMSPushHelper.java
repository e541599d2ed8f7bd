package cn.renrevik.easyencryption.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Huawei push (HMS) token request: that push service can't be had here, so no
 * token is asked for and messages arrive through the chat client alone.
 */
public class HMSPushHelper {

    private static final HMSPushHelper instance = new HMSPushHelper();

    public static HMSPushHelper getInstance() {
        return instance;
    }

    public void getHMSToken(Activity activity) {
        Log.d("HMSPushHelper", "push is not available, no token requested");
    }
}
