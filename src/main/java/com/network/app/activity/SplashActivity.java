/*
 * Launcher screen with no layout of its own: it forwards to one of two activities and finishes at
 * once, so Back never returns to it.
 */
package com.network.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.network.app.utility.PrefsUtil;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A signed-in user goes straight to the portal, anyone else chooses a city first.
        Class<?> next = PrefsUtil.isLoggedIn(this) ? MainActivity.class : CitySelectionActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
