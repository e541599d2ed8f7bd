/*
 * Keeps the app's process in the foreground while the service lives. On creation it posts a
 * minimal notification and promotes itself with startForeground. It returns START_STICKY so the
 * system recreates it after killing it, and it removes the notification when destroyed. It accepts
 * no binding.
 */
package com.jiangdg.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jiangdg.Contants;

/**
 * A foreground service (with its notification), so that the system keeps the app's process; it
 * is started again when killed.
 */
public class DaemonService extends Service {
    private static final String TAG = "DaemonService";
    /**
     * The notification id given to startForeground must not be 0; the same id ties the
     * notification to this service.
     */
    private static final int NOTICE_ID = 100;
    private static final String CHANNEL_ID = "daemon";

    @Override
    public void onCreate() {
        super.onCreate();
        if (Contants.DEBUG) {
            Log.d(TAG, "DaemonService started");
        }
        // Notification channels exist only from API 26. The channel has to exist before a
        // notification naming CHANNEL_ID is posted; on older versions NotificationCompat ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "后台运行", NotificationManager.IMPORTANCE_MIN));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("正在后台运行")
                .build();
        // Promoting in onCreate happens once per service instance, before any start command is
        // handled.
        startForeground(NOTICE_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted in onCreate.
        stopForeground(true);
    }
}
