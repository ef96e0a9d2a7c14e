/*
 * Receives new Firebase Cloud Messaging tokens and saves each one under the key fcm_token in the
 * private jgames-data shared preferences, so that other code can read the latest token later.
 */
package com.evteren.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class InstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "InstanceIDService";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.i(TAG, "Refreshed token: " + refreshedToken);
        // store the fcm token in shared preferences
        try {
            // Any failure while storing is swallowed silently; the token has already been logged
            // just above.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("jgames-data", Context.MODE_PRIVATE);
            prefs.edit().putString("fcm_token", refreshedToken).apply();
        }
        catch (Exception e) {
        }
    }
}
