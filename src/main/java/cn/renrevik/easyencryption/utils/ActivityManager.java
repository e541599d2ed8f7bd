/*
 * Keeps a static list of activities in the order they were added, so groups of them can be
 * finished together: all of them, all but LoginActivity, or those added after a given class. The
 * getInstance singleton holds no state of its own, because the list is a static field.
 */
package cn.renrevik.easyencryption.utils;

import android.app.Activity;

import cn.renrevik.easyencryption.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

    private static ActivityManager instance;

    public static List<Activity> listActivity = new ArrayList<>();

    public static ActivityManager getInstance(){
        if(instance==null){
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity){
        listActivity.add(activity);
    }

    /**
     * 关闭所有activity
     */
    public void finishAllActivity(){
        for (Activity context : listActivity) {
            if (null != context) {
                context.finish();
            }
        }
    }

    public void finishAllActivity(boolean loginOut){
        for (Activity context : listActivity) {
            if (null != context) {
                if(context instanceof LoginActivity){
                    continue;
                }
                context.finish();
            }
        }
    }

    /**
     * 从栈顶依次关闭，直到遇到此类为止
     */
    public void finishActivityUtil(Class specialAct) {
        // Walks from the last-added entry downward and stops at the first whose exact class equals
        // specialAct, which leaves that entry and everything added before it open. Subclasses do
        // not match, and if no entry matches, every listed activity is finished.
        for (int i = listActivity.size(); i > 0 ; i--) {
            if (listActivity.get(i-1).getClass() == specialAct){
                break;
            }
            if (listActivity.get(i-1) != null){
                listActivity.get(i-1).finish();
            }
        }
    }
}
