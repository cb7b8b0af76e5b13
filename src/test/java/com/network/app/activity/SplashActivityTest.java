/*
 * Checks where SplashActivity routes a user: with empty prefs to CitySelectionActivity, whose grid
 * must list eight cities, and once MyPrefs holds the logged-in login_key value, to MainActivity,
 * which must then start without throwing.
 */
package com.network.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.network.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserLandsOnCityGridAndSignedInUserOnPortal() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CitySelectionActivity.class.getName(), next.getComponent().getClassName());
        CitySelectionActivity grid = Robolectric.buildActivity(CitySelectionActivity.class, next).setup().get();
        RecyclerView rv = grid.findViewById(R.id.rvCityGrid);
        assertEquals(8, rv.getAdapter().getItemCount());

        Context app = RuntimeEnvironment.getApplication();
        // The second launch counts the user as signed in from this key alone; commit writes it at
        // once, before the launch reads it.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("login_key", "logged_in").commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Starts MainActivity with the routed intent only to show that setup completes; nothing is
        // asserted afterwards.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
