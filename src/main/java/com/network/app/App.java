/*
 * Application subclass that stores the application context in a static field at startup and gives
 * WorkManager a default configuration when it asks.
 */
package com.network.app;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.facebook.FacebookSdk;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Initialises what every screen reads before any of them runs: Prefs, the Facebook SDK and
 * WorkManager (on demand, through Configuration.Provider).
 */
public class App extends Application implements Configuration.Provider {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run, so callers must not reach it before the
        // application is created.
        context = getApplicationContext();
        // Prefs is built on the default shared preferences before any activity can read them.
        new Prefs.Builder().setContext(this).setUseDefaultSharedPreference(true).build();
        FacebookSdk.sdkInitialize(this);
    }

    public static Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
