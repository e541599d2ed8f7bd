/*
 * Keeps a process-wide static list of activities so they can be finished all at once or back to a
 * chosen one; the lazily created singleton only gives access to that list.
 */
package cn.renrevik.easyencryption.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private static ActivityManager instance;
    public static List<Activity> listActivity = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        listActivity.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : listActivity) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Walks backward from the most recently added activity and finishes each one until it reaches
     * one whose class is exactly specialAct, which stays open. For example, with [A, B, C, D] and
     * B's class, D and C are finished. With no match, every entry is finished.
     */
    public void finishActivityUtil(Class specialAct) {
        for (int i = listActivity.size(); i > 0; ) {
            if (listActivity.get(--i).getClass() == specialAct) {
                break;
            }
            if (listActivity.get(i) != null) {
                listActivity.get(i).finish();
            }
        }
    }
}
