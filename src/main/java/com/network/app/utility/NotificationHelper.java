/*
 * Posts push notifications and login reminders. showNotification puts the title, message and URL
 * into an intent for MainActivity and reads the notification profile from PrefManager. For the
 * tone, vibrate or silent profile it registers the matching channel on API 26 and later and builds
 * the notification with matching defaults. Each posted push takes the next id from a counter kept
 * in Prefs, so pushes pile up rather than replace each other. showLoginReminderNotification opens
 * SplashActivity under the fixed LOGIN_REMINDER_NOTIFICATION_ID, so a newer reminder replaces the
 * older one.
 */
package com.network.app.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.network.app.R;
import com.network.app.activity.MainActivity;
import com.network.app.activity.SplashActivity;
import com.pixplicity.easyprefs.library.Prefs;

public class NotificationHelper {
    /**
     * Extra keys under which MainActivity receives the push data.
     */
    public static final String PUSH_MSG_TITLE = "title";
    public static final String PUSH_MSG_BODY = "message";
    public static final String PUSH_MSG_URL = "url";
    public static final int LOGIN_REMINDER_NOTIFICATION_ID = 1001;
    /**
     * Used for system services, resources and the PendingIntents, and held for the helper's
     * lifetime.
     */
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotification(String title, String message, String url) {
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra(PUSH_MSG_TITLE, title);
        resultIntent.putExtra(PUSH_MSG_BODY, message);
        resultIntent.putExtra(PUSH_MSG_URL, url);

        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK finishes
        // the existing task, so MainActivity starts fresh with these extras.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A request code taken from the current time and truncated to int keeps PendingIntents for
        // different pushes apart; intents that differ only in extras would otherwise share one
        // PendingIntent. UPDATE_CURRENT puts the newest extras in place, and ONE_SHOT allows a
        // single send.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;
        // A profile matching none of the three cases leaves notification null, and nothing is
        // posted.
        switch (new PrefManager(context).getNotificationProfile()) {
            case Constant.NOTIFICATION_TONE:
                // Channels exist only from API 26; before that the builder's channel id is
                // ignored, and the defaults and priority below decide sound and vibration.
                // Creating a channel whose id already exists can only update its name and
                // description, so the other settings below take effect just on the first creation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel;

                    mChannel = new NotificationChannel(Constant.TONE_NOTIFICATION_CHANNEL_ID, Constant.TONE_NOTIFICATION_CHANNEL_NAME, importance);
                    mChannel.setDescription(Constant.TONE_NOTIFICATION_CHANNEL_DESC);
                    mChannel.enableVibration(true);
                    // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);

                    mNotificationManager.createNotificationChannel(mChannel);
                }

                // DEFAULT_ALL asks for the default sound, vibration and lights; on API 26 and
                // later the channel settings above take over.
                notification = new NotificationCompat.Builder(context, Constant.TONE_NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification_small_icon)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setColor(context.getResources().getColor(R.color.primary))
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .build();
                break;

            case Constant.NOTIFICATION_VIBRATE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel;

                    mChannel = new NotificationChannel(Constant.VIBRATE_NOTIFICATION_CHANNEL_ID, Constant.VIBRATE_NOTIFICATION_CHANNEL_NAME, importance);
                    mChannel.setDescription(Constant.VIBRATE_NOTIFICATION_CHANNEL_DESC);
                    // Clearing the channel sound leaves vibration and lights as the only alerts.
                    mChannel.setSound(null, null);
                    mChannel.enableVibration(true);
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);

                    mNotificationManager.createNotificationChannel(mChannel);
                }

                // The defaults request vibration and lights but no sound, matching the channel.
                notification = new NotificationCompat.Builder(context, Constant.VIBRATE_NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification_small_icon)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setColor(context.getResources().getColor(R.color.primary))
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .build();
                break;

            case Constant.NOTIFICATION_SILENT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel;

                    mChannel = new NotificationChannel(Constant.SILENT_NOTIFICATION_CHANNEL_ID, Constant.SILENT_NOTIFICATION_CHANNEL_NAME, importance);
                    mChannel.setDescription(Constant.SILENT_NOTIFICATION_CHANNEL_DESC);
                    mChannel.setSound(null, null);
                    // Silent keeps only the light.
                    mChannel.enableVibration(false);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);

                    mNotificationManager.createNotificationChannel(mChannel);
                }

                // Only DEFAULT_LIGHTS is set, so devices below API 26 neither ring nor vibrate.
                notification = new NotificationCompat.Builder(context, Constant.SILENT_NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification_small_icon)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setColor(context.getResources().getColor(R.color.primary))
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .build();
                break;

        }

        if (notification != null) {
            // The counter starts at 0 and rises by one per posted push. It is read before notify
            // and id + 1 is stored after, so the next push gets a new id instead of replacing this
            // one.
            int id = Prefs.getInt(Constant.NOTIFICATION_ID, 0);

            mNotificationManager.notify(id, notification);

            Prefs.putInt(Constant.NOTIFICATION_ID, id + 1);
        }
    }

    public void showLoginReminderNotification() {
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same time-based request code and flags as showNotification.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder channel gets lights and vibration; it keeps the channel's default sound
        // because none is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(Constant.LOGIN_REMINDER_NOTIFICATION_CHANNEL_ID, Constant.LOGIN_REMINDER_NOTIFICATION_CHANNEL_NAME, importance);
            notificationChannel.setDescription(Constant.LOGIN_REMINDER_NOTIFICATION_CHANNEL_DESC);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = new NotificationCompat.Builder(context, Constant.LOGIN_REMINDER_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_small_icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(context.getString(R.string.login_reminder_title))
                .setContentText(context.getString(R.string.login_reminder_message))
                .setColor(context.getResources().getColor(R.color.primary))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .build();
        // The fixed id makes a later reminder replace an earlier one still on screen.
        notificationManager.notify(LOGIN_REMINDER_NOTIFICATION_ID, notification);
    }
}
