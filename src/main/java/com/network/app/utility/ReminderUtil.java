/*
 * Schedules the login reminder for the time that PrefManager returns and logs that time. setAlarm
 * sets a one-shot wake-up alarm that starts LoginReminderService, and scheduleJob queues a job for
 * LoginReminderJobService. Each call reads the reminder time again, so changes to the stored time
 * take effect the next time either method runs.
 */
package com.network.app.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.network.app.service.LoginReminderJobService;
import com.network.app.service.LoginReminderService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReminderUtil {

    /**
     * Reusing the same request code and job id on every call lets a new schedule replace the
     * earlier one.
     */
    private static final int REQ_SHOW_LOGIN_REMINDER_NOTIFICATION = 101;
    private static final int JOB_ID_LOGIN_REMINDER_NOTIFICATION = 102;

    public static void setAlarm(Context context){
        PrefManager prefManager = new PrefManager(context);

        Intent i = new Intent(context, LoginReminderService.class);
        // The same request code and intent give a matching PendingIntent, so the cancel below
        // removes an alarm set by an earlier call.
        PendingIntent pi = PendingIntent.getService(context, REQ_SHOW_LOGIN_REMINDER_NOTIFICATION, i, PendingIntent.FLAG_ONE_SHOT);

        // create alarm manager
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // remove/cancel the previous alarm already set
        am.cancel(pi);

        // set new alarm for sometime in future
        am.set(AlarmManager.RTC_WAKEUP, prefManager.getLoginReminderTime(), pi);

        // hh with a gives a 12-hour clock with an AM or PM marker, and the fixed English locale
        // keeps that marker in English.
        String dateString = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH).format(prefManager.getLoginReminderTime());
        Log.d(ReminderUtil.class.getSimpleName(), "Next alarm: " + dateString);

    }

    public static void scheduleJob(Context context) {
        PrefManager prefManager = new PrefManager(context);

        ComponentName serviceComponent = new ComponentName(context, LoginReminderJobService.class);
        // This is the delay from now in milliseconds; a reminder 30 minutes ahead gives 1,800,000,
        // and a time already past gives a negative value.
        long jobExecTime = prefManager.getLoginReminderTime() - Calendar.getInstance().getTimeInMillis();

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_LOGIN_REMINDER_NOTIFICATION, serviceComponent);
        builder.setMinimumLatency(jobExecTime);
        // 2 * 60 * 60 * 1000 is 7,200,000 ms, so the job runs between the delay and two hours
        // after it.
        builder.setOverrideDeadline(jobExecTime + 2 * 60 * 60 * 1000); // wait till maximum another 2 hrs to execute

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // When the scheduler service is unavailable, nothing is scheduled and nothing is logged.
        if(jobScheduler != null) {
            jobScheduler.schedule(builder.build());
            String dateString = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH).format(prefManager.getLoginReminderTime());
            Log.d(ReminderUtil.class.getSimpleName(), "Next job scheduled: " + dateString);
        }
    }
}
