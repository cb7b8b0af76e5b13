/*
 * Stores and reads the app's flags, site settings, cookies, reminder state, notification profile
 * and background cache count in one SharedPreferences file. Each getter supplies its own default
 * when the key is missing, and those defaults matter to callers. BootReceiver reads a reminder
 * time of -1 as unset, and does nothing when the count is -1 or at least 2. NotificationHelper
 * falls back to the tone profile.
 */
package com.network.app.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps the private "network-app" preferences file. Every setter commits
 * synchronously, so each call writes to disk on the calling thread.
 */
public class PrefManager {
    private static final String PREF_NAME = "network-app";

    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_SHOW_CASE_SHOWN = "IsShowCaseShown";
    private static final String IS_APP_PERFORMANCE_POPUP_SHOWN = "isAppPerformancePopupShown";
    private static final String SUB_DOMAIN = "SubDomain";
    private static final String LANGUAGE = "Language";
    private static final String USER_COOKIES = "UserCookies";
    private static final String LOGIN_REMINDER_COUNT = "LoginReminderCount";
    private static final String LOGIN_REMINDER_TIME = "LoginReminderTime";
    private static final String PREVIOUS_URL = "PreviousUrl";
    private static final String NOTIFICATION_PROFILE = "NotificationProfile";
    private static final String BACKGROUND_CACHE_WORK_COUNT = "backgroundCacheWorkCount";

    /**
     * edit() is called once in the constructor and the same Editor is reused by every setter,
     * which is why the lint warning about an uncommitted edit is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    private SharedPreferences.Editor editor;
    // Shared Preferences
    private SharedPreferences pref;

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Reads true until setFirstTimeLaunch(false) has been stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setShowCaseShown(boolean value) {
        editor.putBoolean(IS_SHOW_CASE_SHOWN, value);
        editor.commit();
    }

    public boolean isShowCaseShown() {
        return pref.getBoolean(IS_SHOW_CASE_SHOWN, false);
    }

    public void setAppPerformancePopupShown(boolean value) {
        editor.putBoolean(IS_APP_PERFORMANCE_POPUP_SHOWN, value);
        editor.commit();
    }

    public boolean isAppPerformancePopupShown() {
        return pref.getBoolean(IS_APP_PERFORMANCE_POPUP_SHOWN, false);
    }

    public void setSubDomain(String subDomain) {
        editor.putString(SUB_DOMAIN, subDomain);
        editor.commit();
    }

    public String getSubDomain() {
        // Returns an empty string before any subdomain is saved.
        return pref.getString(SUB_DOMAIN, "");
    }

    public void setLanguage(String language) {
        editor.putString(LANGUAGE, language);
        editor.commit();
    }

    public String getLanguage() {
        // Defaults to en, which CustomSionMenu treats like any language other than de.
        return pref.getString(LANGUAGE, "en");
    }

    public void setUserCookies(Set<String> cookies) {
        editor.putStringSet(USER_COOKIES, cookies);
        editor.commit();
    }

    public Set<String> getUserCookies() {
        // The set returned by SharedPreferences must not be modified in place; copy it before
        // editing and pass the copy to setUserCookies.
        return pref.getStringSet(USER_COOKIES, new HashSet<>());
    }

    public void setLoginReminderCount(int count) {
        editor.putInt(LOGIN_REMINDER_COUNT, count);
        editor.commit();
    }

    public int getLoginReminderCount() {
        // Defaults to 0, which lets BootReceiver schedule a reminder.
        return pref.getInt(LOGIN_REMINDER_COUNT, 0);
    }

    public void setLoginReminderTime(long time) {
        editor.putLong(LOGIN_REMINDER_TIME, time);
        editor.commit();
    }

    public long getLoginReminderTime() {
        // A value of -1 marks that no reminder time is saved; BootReceiver then sets one 48 hours
        // ahead.
        return pref.getLong(LOGIN_REMINDER_TIME, -1);
    }

    public void setPreviousUrl(String url) {
        editor.putString(PREVIOUS_URL, url);
        editor.commit();
    }

    public String getPreviousUrl() {
        return pref.getString(PREVIOUS_URL, "");
    }

    public void setNotificationProfile(String profile) {
        editor.putString(NOTIFICATION_PROFILE, profile);
        editor.commit();
    }

    public String getNotificationProfile() {
        // Defaults to the tone profile, so a fresh install gets sound, vibration and lights.
        return pref.getString(NOTIFICATION_PROFILE, Constant.NOTIFICATION_TONE);
    }

    public void setBackgroundCacheWorkCount(int count) {
        editor.putInt(BACKGROUND_CACHE_WORK_COUNT, count);
        editor.commit();
    }

    public int getBackgroundCacheWorkCount() {
        return pref.getInt(BACKGROUND_CACHE_WORK_COUNT, 0);
    }
}
