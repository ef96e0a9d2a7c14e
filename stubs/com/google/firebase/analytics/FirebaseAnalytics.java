// Stand-in for Firebase Analytics, which is not served here and reports only to Google's servers:
// only the members this project calls; each call is recorded with android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    /**
     * Names are not checked here; Firebase drops events with invalid or reserved names.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, String> shown = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object v = params.get(key);
                shown.put(key, v == null ? "null" : v.getClass().getSimpleName() + ":" + v);
            }
        }
        Log.i(TAG, "logEvent " + name + " " + shown);
    }
}
