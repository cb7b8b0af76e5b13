/*
 * Whenever a broadcast arrives, re-arms the login reminder kept in PrefManager. It does anything
 * only while the stored count is neither -1 nor 2 or more: it fixes the saved reminder time, then
 * hands off to ReminderUtil, using setAlarm below API 21 and scheduleJob otherwise.
 */
package com.network.app.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "onReceive", Toast.LENGTH_SHORT).show();
        PrefManager prefManager = new PrefManager(context);
        if ((prefManager.getLoginReminderCount() != -1) && (prefManager.getLoginReminderCount() < 2)) {
            long reminderTime = prefManager.getLoginReminderTime();
            // An unset time (-1) becomes now plus 172800000 ms, which is 48 hours. A time already
            // passed becomes now plus 1800000 ms, which is 30 minutes. A time still in the future
            // is kept.
            if (reminderTime == -1)
                prefManager.setLoginReminderTime(Calendar.getInstance().getTimeInMillis() + 172800000L);
            else if (reminderTime < Calendar.getInstance().getTimeInMillis())
                prefManager.setLoginReminderTime(Calendar.getInstance().getTimeInMillis() + 1800000L);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                ReminderUtil.setAlarm(context);
            else
                ReminderUtil.scheduleJob(context);
        }
    }
}
