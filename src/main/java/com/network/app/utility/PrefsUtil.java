/*
 * Stores chosen objects as JSON strings in shared preferences, with one key per class, and keeps
 * an in-memory cache so repeated reads skip parsing. It also holds two in-memory flags, the chosen
 * city, the last opened URL, the device id and the login check. save always updates the cache and
 * writes to preferences only for classes that have a key. get answers from the cache first and
 * otherwise parses the stored JSON and caches the result.
 */
package com.network.app.utility;

import android.content.Context;
import android.provider.Settings;

import app.dto.FacebookProfile;

import com.network.app.App;
import com.network.app.model.FCMPrefs;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.Map;

public class PrefsUtil {

    /**
     * These flags live only in memory, so they start as false again after the process restarts.
     */
    private static boolean checkCase, bringBack;

    /**
     * Maps each class that can be stored to its preferences key.
     */
    private static final Map<Class, String> map = new HashMap<>();
    /**
     * Holds the last saved or loaded instance per class, so callers of get share that same object
     * until it is removed.
     */
    private static final Map<Class, Object> cache = new HashMap<>();

    private static final String FACEBOOK_PROFILE = "fb_profile";
    private static final String FCM_PREFS = "fcm_prefs";

    static {
        map.put(FacebookProfile.class, FACEBOOK_PROFILE);
        map.put(FCMPrefs.class, FCM_PREFS);
    }


    public static <T> void save(T o) {
        // Cached under the runtime class, so a subclass instance is cached under its own class and
        // persisted only if that class has a key.
        cache.put(o.getClass(), o);
        String s = Constant.gson.toJson(o);

        if(map.get(o.getClass()) != null) {
            Prefs.putString(map.get(o.getClass()), s);
        }
    }

    public static <T> void remove(Class<T> t) {
        // Clears both the cached instance and the stored JSON, so the next get for this class
        // returns null.
        cache.remove(t);
        Prefs.remove(map.get(t));
    }

    public static <T> T get(Class<T> t) {
        if (cache.containsKey(t))
            return (T) cache.get(t);

        // A null default separates a missing entry from stored JSON, and nothing is cached when
        // the entry is absent.
        String s = Prefs.getString(map.get(t), null);

        T o = null;

        if (s != null) {
            o = Constant.gson.fromJson(s, t);
            cache.put(t, o);
        }

        return o;
    }

    public static FCMPrefs getFcmPrefs() {
        FCMPrefs prefs = PrefsUtil.get(FCMPrefs.class);

        // On first access a default instance is created and persisted, so this method never
        // returns null.
        if (prefs == null) {
            prefs = new FCMPrefs();
            save(prefs);
        }

        return prefs;
    }

    public static boolean getCheckCase() {
        return checkCase;
    }

    public static void setCheckCase(boolean checkCase) {
        PrefsUtil.checkCase = checkCase;
    }

    public static boolean getBringBack() {
        return bringBack;
    }

    public static void setBringBack(boolean bringBack) {
        PrefsUtil.bringBack = bringBack;
    }

    public static CustomCity getCity() {
        // Falls back to MUNICH when nothing is stored, and valueOf needs the stored text to match
        // a constant name exactly.
        return CustomCity.valueOf(Prefs.getString(Constant.CLIENT_CITY, CustomCity.MUNICH.name()));
    }

    public static void setCity(CustomCity city) {
        Prefs.putString(Constant.CLIENT_CITY, city.name());
    }

    //IFM
    public static String getLastUrl() {
        // The default is the URL of the first menu item for the current city, and it is computed
        // even when a URL is stored because arguments are evaluated first.
        return Prefs.getString(Constant.LAST_URL, PrefsUtil.getCustomMenuConfig().get(getCity()).menuItems.get(0).url);
    }

    public static String getLastUrl(String subdomain, String path) {
        // Shares the LAST_URL key with the city version and only changes where the default comes
        // from.
        return Prefs.getString(Constant.LAST_URL, PrefsUtil.getCustomMenuConfig(subdomain, path).menuItems.get(0).url);
    }

    public static void setLastUrl(String url) {
        Prefs.putString(Constant.LAST_URL, url);
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static Map<CustomCity, CustomMenuConfig> getCustomMenuConfig() {
        return CustomIfmMenu.createMenu(getCity());
    }

    public static CustomMenuConfig getCustomMenuConfig(String subdomain, String path) {
        return CustomSionMenu.createMenu(subdomain, path);
    }

    public static boolean isLoggedIn(Context context){
        String msg = context.getSharedPreferences(Constant.MY_PREFS, Context.MODE_PRIVATE)
                .getString(Constant.LOGIN_KEY, "");
        if (msg != null){
            // Only the exact LOGGED_IN value counts, and an unset key gives the empty default and
            // so false.
            return msg.equals(Constant.LOGGED_IN);
        }
        return false;
    }
}
