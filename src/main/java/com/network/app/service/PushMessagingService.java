/*
 * Firebase messaging entry point. A new token is stored in FCMPrefs and marked unsent, and it is
 * sent at once only when the user is signed in and online. Otherwise isPrefSent stays false.
 */
package com.network.app.service;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.network.app.model.FCMPrefs;
import com.network.app.utility.NetworkManager;
import com.network.app.utility.NotificationHelper;
import com.network.app.utility.PrefsUtil;

import java.util.Map;

/**
 * Keeps the device's push token and turns push messages into notifications.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        FCMPrefs fcmPrefs = PrefsUtil.getFcmPrefs();
        fcmPrefs.setRegid(token);
        // Clearing the flag before saving means a skipped or failed upload leaves it false,
        // because SendFCMPrefsToServer sets it to true only on a successful response.
        fcmPrefs.setPrefSent(false);
        PrefsUtil.save(fcmPrefs);
        if (PrefsUtil.isLoggedIn(this) && NetworkManager.isOnline(this))
            new SendFCMPrefsToServer(this);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // A missing key gives a null title, body or URL, which is passed on unchanged to
        // showNotification.
        Map<String, String> data = remoteMessage.getData();
        new NotificationHelper(this).showNotification(
                data.get(NotificationHelper.PUSH_MSG_TITLE),
                data.get(NotificationHelper.PUSH_MSG_BODY),
                data.get(NotificationHelper.PUSH_MSG_URL));
    }
}
