package com.evterel.common.daemon;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Keep-alive from API 22 on: the job WorkPresenter schedules (id 1284232) makes sure the push
 * service runs.
 */
public class JobKeepLiveService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        DaemonService.keepPush(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
