/*
 * Shared setup for the Robolectric tests. fresh starts the StandIns servers, clears PrefsUtil's
 * cached FacebookProfile and FCMPrefs, turns off the check-case flag and pins ANDROID_ID. signedIn
 * adds a city and a stored sign-in on top of that. setOnline and await let tests control
 * connectivity and wait for Volley replies.
 */
package com.network.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import app.dto.FacebookProfile;

import com.network.app.model.FCMPrefs;
import com.network.app.utility.CustomCity;
import com.network.app.utility.PrefsUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import standin.StandIns;

/** What the tests share: a fresh state with the stand-ins served, and waiting for network replies. */
public final class TestSupport {
    /**
     * Written into Settings.Secure.ANDROID_ID by fresh, so every test sees the same device id.
     */
    public static final String DEVICE_ID = "device-1";

    /** PrefsUtil caches in statics that outlive each test's application. */
    public static Context fresh() throws Exception {
        StandIns.start();
        PrefsUtil.remove(FacebookProfile.class);
        PrefsUtil.remove(FCMPrefs.class);
        PrefsUtil.setCheckCase(false);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        return context;
    }

    /** A fresh state with anna@example.org signed in for Munich. */
    public static Context signedIn() throws Exception {
        Context context = fresh();
        PrefsUtil.setCity(CustomCity.MUNICH);
        signIn(context, "anna@example.org");
        return context;
    }

    public static void signIn(Context context, String email) {
        // commit writes synchronously, so the sign-in values are in place before the caller
        // continues.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("login_key", "logged_in").putString("user_email", email).commit();
    }

    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online installs a connected Wi-Fi NetworkInfo as the active network. Offline sets it to
        // null, which NetworkManager.isOnline reports as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until done holds (Volley answers there), for up to ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms make up the ten-second bound. Each round runs the main looper's
        // queued tasks, so Volley callbacks posted there can fire.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final check after the loop fails the test with "timed out" if the condition never
        // held.
        assertTrue("timed out", done.getAsBoolean());
    }
}
