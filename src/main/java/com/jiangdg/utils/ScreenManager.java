/*
 * A process-wide singleton that launches SinglePixelActivity in a new task. It later finishes
 * whichever activity registered itself through setSingleActivity. It holds only the application
 * context and keeps the activity through a weak reference, so finishing does nothing once that
 * activity is gone.
 */
package com.jiangdg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jiangdg.SinglePixelActivity;

import java.lang.ref.WeakReference;

/**
 * Opens the one-pixel activity when the screen goes off and closes it when it comes on.
 */
public class ScreenManager {
    private static ScreenManager instance;

    private final Context context;
    private WeakReference<Activity> singleActivity;

    private ScreenManager(Context context) {
        // Holding the application context keeps the singleton from retaining a caller's activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context.
     */
    public static synchronized ScreenManager getScreenManagerInstance(Context context) {
        if (instance == null) {
            instance = new ScreenManager(context);
        }
        return instance;
    }

    public void setSingleActivity(Activity activity) {
        singleActivity = new WeakReference<>(activity);
    }

    public void startActivity() {
        Intent intent = new Intent(context, SinglePixelActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void finishActivity() {
        Activity activity = singleActivity == null ? null : singleActivity.get();
        if (activity != null) {
            activity.finish();
        }
        // Cleared even when the activity was already collected, so a second call does nothing.
        singleActivity = null;
    }
}
