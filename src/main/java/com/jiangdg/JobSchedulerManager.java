/*
 * Builds one periodic job that points the system's job scheduler at AliveJobService and hands it
 * to the scheduler. A single lazily created instance holds the application context and the
 * scheduler service.
 */
package com.jiangdg;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * Schedules AliveJobService to run every quarter of an hour, so the system brings the app's
 * process back when it was killed.
 */
public class JobSchedulerManager {
    private static final int JOB_ID = 1;
    /**
     * 15 * 60 * 1000 = 900000 ms, which is the shortest period JobInfo accepts on newer Android
     * versions.
     */
    private static final long PERIOD_MILLIS = 15 * 60 * 1000;
    private static JobSchedulerManager instance;

    private final Context context;
    private final JobScheduler jobScheduler;

    private JobSchedulerManager(Context context) {
        // Keeping the application context instead of the caller's stops the singleton from holding
        // a screen alive.
        this.context = context.getApplicationContext();
        jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static synchronized JobSchedulerManager getJobSchedulerInstance(Context context) {
        if (instance == null) {
            instance = new JobSchedulerManager(context);
        }
        return instance;
    }

    public void startJobScheduler() {
        // JobScheduler exists only from API 21, and the service lookup may return null; in either
        // case nothing is scheduled.
        if (Build.VERSION.SDK_INT < 21 || jobScheduler == null) {
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class))
                .setPeriodic(PERIOD_MILLIS)
                .build();
        // Scheduling again with the same JOB_ID replaces the earlier job, so repeated calls leave
        // only one job.
        jobScheduler.schedule(job);
    }
}
