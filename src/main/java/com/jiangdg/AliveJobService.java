package com.jiangdg;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.jiangdg.service.DaemonService;

/**
 * Run by the system on the schedule of JobSchedulerManager: it starts the daemon service again
 * (the process is up again by then).
 */
public class AliveJobService extends JobService {
    private static final String TAG = "AliveJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        if (Contants.DEBUG) {
            Log.d(TAG, "keep-alive job");
        }
        try {
            startService(new Intent(this, DaemonService.class));
        } catch (IllegalStateException e) {
            // started from the background on Android 8+: the job itself keeps the process up
            Log.d(TAG, "daemon not started: " + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
