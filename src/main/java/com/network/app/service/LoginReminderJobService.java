/*
 * Job entry point that only delegates to LoginReminderService.showLoginReminder.
 */
package com.network.app.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Run by the job of ReminderUtil.scheduleJob to show the login reminder.
 */
public class LoginReminderJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        LoginReminderService.showLoginReminder(this);
        // Returning false tells the scheduler that the work finished synchronously; from
        // onStopJob, it means the job need not be retried.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
