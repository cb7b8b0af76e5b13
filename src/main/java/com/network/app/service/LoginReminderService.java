/*
 * Shows the login reminder notification and keeps a count of reminders in PrefManager. The static
 * showLoginReminder is shared with LoginReminderJobService, so both scheduling paths check and
 * count the same way.
 */
package com.network.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.network.app.utility.NotificationHelper;
import com.network.app.utility.PrefManager;

/**
 * Started by the alarm of ReminderUtil.setAlarm (before API 21) to show the login reminder.
 */
public class LoginReminderService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showLoginReminder(this);
        // Stops only for this start id and asks not to be recreated after being killed, since each
        // start does its whole work at once.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows the reminder and counts it, unless the user has signed in meanwhile (count -1).
     */
    static void showLoginReminder(Context context) {
        PrefManager prefManager = new PrefManager(context);
        int count = prefManager.getLoginReminderCount();
        if (count == -1)
            return;
        new NotificationHelper(context).showLoginReminderNotification();
        // The count rises only after the notification has been shown; for example, 2 becomes 3.
        prefManager.setLoginReminderCount(count + 1);
    }
}
