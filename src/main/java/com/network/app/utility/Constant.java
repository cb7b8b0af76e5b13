/*
 * Holds shared string keys, URL markers, notification channel ids, names and descriptions, and one
 * preconfigured Gson instance. NotificationHelper picks a channel by matching the profile string
 * from PrefManager against the three NOTIFICATION_ values, and uses NOTIFICATION_ID as the key of
 * its running notification counter.
 */
package com.network.app.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Constant {
    public static final String MY_PREFS = "MyPrefs";
    public static final String LOGGED_IN = "logged_in";
    public static String USER_EMAIL = "user_email";
    public static String LOGIN_KEY = "login_key";

    public static final String CLIENT_CITY = "client_city";

    /**
     * Gson instances are thread-safe, so one shared instance can serve every caller. Complex map
     * key serialization writes maps with non-string keys as arrays of key-value pairs instead of
     * calling toString on each key. Pretty printing adds line breaks and indentation.
     */
    public static final Gson gson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .setPrettyPrinting()
            .create();

    public static final String EXTRA_LOGOUT = "logout";

    public static final String WEBVIEW_FACEBOOK_URL = "app-first-login-95658956976455-9786967078";

    public static final String LAST_URL = "last_url";
    /**
     * DownloadUtility.isDownloadableFile treats a lowercased URL containing this text as a
     * download.
     */
    public static final String DOWNLOAD_URL = "func=download";
    public static final String SOFORT_URL = "sofort.com";

    /**
     * These three values are what PrefManager stores as the notification profile, and the default
     * is NOTIFICATION_TONE. Any other stored string makes NotificationHelper post nothing.
     */
    public static final String NOTIFICATION_VIBRATE = "vibrate";
    public static final String NOTIFICATION_TONE = "tone";
    public static final String NOTIFICATION_SILENT = "silent";

    static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    /**
     * The long is appended as its decimal digits, giving one fixed query string.
     */
    public static final String NOTIFICATION_MENU_URL = "?openapppushnotificationmenu" + 8974634127586869444L;

    public static final String APP_VERSION = "app_version";

    public static final String BRING_BACK_LOGIN = "bringbacktologindirectlyafterlogout" + 34554;

    // NOTIFICATION
    static final String LOGIN_REMINDER_NOTIFICATION_CHANNEL_ID = "reminder_notifications";
    static final String LOGIN_REMINDER_NOTIFICATION_CHANNEL_NAME = "Reminder Notifications";
    static final String LOGIN_REMINDER_NOTIFICATION_CHANNEL_DESC = "Notification messages regarding reminder of important tasks";

    static final String TONE_NOTIFICATION_CHANNEL_ID = "tone_notification";
    static final String TONE_NOTIFICATION_CHANNEL_NAME = "Tone Notifications";
    static final String TONE_NOTIFICATION_CHANNEL_DESC = "Notification messages regarding general updates and events. Play sound, vibrate device.";

    static final String VIBRATE_NOTIFICATION_CHANNEL_ID = "vibrate_notification";
    static final String VIBRATE_NOTIFICATION_CHANNEL_NAME = "Vibrate Notifications";
    static final String VIBRATE_NOTIFICATION_CHANNEL_DESC = "Notification messages regarding general updates and events. Vibrate device.";

    static final String SILENT_NOTIFICATION_CHANNEL_ID = "silent_notification";
    static final String SILENT_NOTIFICATION_CHANNEL_NAME = "Silent Notifications";
    static final String SILENT_NOTIFICATION_CHANNEL_DESC = "Notification messages regarding general updates and events. No sound, no vibration.";

    //////////// BACKGROUND CACHE NOTIFICATION CHANNEL
    public static final String BACKGROUND_CACHE_NOTIFICATION_CHANNEL_ID = "background_cache_notifications";
    public static final String BACKGROUND_CACHE_NOTIFICATION_CHANNEL_NAME = "Background Cache Notifications";
    public static final String BACKGROUND_CACHE_NOTIFICATION_CHANNEL_DESC = "Notification messages regarding downloading and caching of web pages in the background";
}
