/*
 * Constructing the class fires the request. It reads the cached FCMPrefs and the email stored in
 * MY_PREFS, then posts them as form parameters through a new Volley queue. On a successful
 * response it sets prefSent and saves. Errors are only logged, so prefSent then keeps its previous
 * value.
 */
package com.network.app.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.network.app.BuildConfig;
import com.network.app.model.FCMPrefs;
import com.network.app.utility.Constant;
import com.network.app.utility.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the push prefs of this device to the push server; on success they are marked sent.
 */
public class SendFCMPrefsToServer {
    private static final String TAG = SendFCMPrefsToServer.class.getSimpleName();

    public SendFCMPrefsToServer(Context context) {
        FCMPrefs fcmPrefs = PrefsUtil.getFcmPrefs();
        // Falls back to an empty email when none is stored.
        String email = context.getSharedPreferences(Constant.MY_PREFS, Context.MODE_PRIVATE)
                .getString(Constant.USER_EMAIL, "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BuildConfig.PUSHER_REGISTER_URL, response -> {
            Log.d(TAG, "push register response: " + response);
            fcmPrefs.setPrefSent(true);
            PrefsUtil.save(fcmPrefs);
        }, error -> Log.d(TAG, "push register error: " + error)) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the request body, so regid and the enabled
                // flag are read from fcmPrefs at that moment, not at construction.
                Map<String, String> params = new HashMap<>();
                params.put("regid", fcmPrefs.getRegid());
                params.put("deviceId", PrefsUtil.getDeviceId());
                // PrefsUtil.getCity() must return a city here, because calling name() on null
                // throws while the body is built.
                params.put("city", PrefsUtil.getCity().name());
                params.put("email", email);
                params.put("globalPushEnabled", String.valueOf(fcmPrefs.getGlobalPushEnabled()));
                return params;
            }
        };
        Volley.newRequestQueue(context).add(stringRequest);
    }
}
