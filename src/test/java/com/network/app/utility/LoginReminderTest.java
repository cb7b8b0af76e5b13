/*
 * Tests the login reminder: a BOOT_COMPLETED broadcast stores a reminder time in PrefManager and
 * schedules job 102 for LoginReminderJobService, whose run posts a notification that opens
 * SplashActivity and counts it. ReminderUtil.setAlarm is checked as the AlarmManager path, which
 * starts LoginReminderService instead. The stored reminder count gates it all: at 2 or -1 nothing
 * is scheduled or shown.
 */
package com.network.app.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.network.app.activity.SplashActivity;
import com.network.app.service.LoginReminderJobService;
import com.network.app.service.LoginReminderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Boot sets the reminder time and schedules the job, whose service shows the reminder. */
@RunWith(RobolectricTestRunner.class)
public class LoginReminderTest {
    private static final long HOUR = 3600_000L;
    private Context context;
    private PrefManager prefs;
    private JobScheduler scheduler;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = new PrefManager(context);
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void boot() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the boot receiver handles the broadcast before the test reads
        // prefs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runJob() {
        // Calls onStartJob with null JobParameters, so the job code must not use them.
        Robolectric.buildService(LoginReminderJobService.class).create().get().onStartJob(null);
    }

    @Test
    public void bootSchedulesReminderWhoseJobNotifiesAndOpensSplash() {
        long now = System.currentTimeMillis();
        boot();
        // Time checks allow a minute, as now is read before boot runs; the reminder lands 48 hours
        // ahead, 172,800,000 ms.
        assertTrue(Math.abs(prefs.getLoginReminderTime() - (now + 48 * HOUR)) < 60_000);
        JobInfo job = scheduler.getPendingJob(102);
        assertEquals(LoginReminderJobService.class.getName(), job.getService().getClassName());
        assertTrue(Math.abs(job.getMinLatencyMillis() - 48 * HOUR) < 60_000);

        runJob();
        Notification reminder = shadowOf(notifications).getNotification(NotificationHelper.LOGIN_REMINDER_NOTIFICATION_ID);
        assertEquals("reminder_notifications", reminder.getChannelId());
        assertEquals(SplashActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, prefs.getLoginReminderCount());
    }

    @Test
    public void pastReminderMovesHalfAnHourAhead() {
        prefs.setLoginReminderTime(System.currentTimeMillis() - HOUR);
        long now = System.currentTimeMillis();
        boot();
        // A reminder an hour overdue is not dropped: boot moves it to now plus 1,800,000 ms.
        assertTrue(Math.abs(prefs.getLoginReminderTime() - (now + HOUR / 2)) < 60_000);
    }

    @Test
    public void alarmBeforeApi21StartsReminderService() {
        prefs.setLoginReminderTime(System.currentTimeMillis() + HOUR);
        ReminderUtil.setAlarm(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(prefs.getLoginReminderTime(), alarm.getTriggerAtMs());
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        // Starts the service with the exact intent the alarm's PendingIntent holds, with flags 0
        // and start id 1.
        Robolectric.buildService(LoginReminderService.class, service).create().startCommand(0, 1);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, prefs.getLoginReminderCount());
    }

    @Test
    public void noReminderOnceSignedInOrAfterTwo() {
        // Two reminders already counted: boot schedules nothing more.
        prefs.setLoginReminderCount(2);
        boot();
        assertNull(scheduler.getPendingJob(102));

        // -1 stops the reminder too, and the job run checks it as well: no notification, and the
        // count stays -1 instead of rising.
        prefs.setLoginReminderCount(-1);
        boot();
        assertNull(scheduler.getPendingJob(102));
        runJob();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(-1, prefs.getLoginReminderCount());
    }
}
