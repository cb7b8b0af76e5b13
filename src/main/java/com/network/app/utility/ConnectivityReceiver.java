/*
 * Bridges a system broadcast to an activity callback and keeps no state of its own.
 */
package com.network.app.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.network.app.activity.MainActivity;

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION; tells it whether the device is online now.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With any other context the broadcast is ignored, since the callback exists only on
        // MainActivity.
        if (context instanceof MainActivity)
            ((MainActivity) context).onNetworkConnectionChanged(NetworkManager.isOnline(context));
    }
}
