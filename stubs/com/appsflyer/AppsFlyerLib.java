// Stand-in for the AppsFlyer SDK, which cannot start here (it needs install-referrer libraries no reachable
// registry serves, and its attribution server is out of reach): only the members this project calls.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;
    private static Map<String, Object> conversionData;
    private String devKey;
    private AppsFlyerConversionListener listener;

    private AppsFlyerLib() {}

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /** Test/example hook: the conversion data that start() hands to the listener. */
    public static synchronized void setConversionData(Map<String, Object> data) {
        conversionData = data == null ? null : new HashMap<>(data);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        Log.i(TAG, "init devKey=" + devKey);
        return this;
    }

    /**
     * Only replays conversion data preset with setConversionData, posted to the main thread;
     * nothing is sent and the failure callbacks never fire, unlike the real SDK's server round
     * trip.
     */
    public void start(Context context) {
        Log.i(TAG, "start devKey=" + devKey);
        final AppsFlyerConversionListener l = listener;
        final Map<String, Object> data;
        synchronized (AppsFlyerLib.class) {
            data = conversionData == null ? null : new HashMap<>(conversionData);
        }
        if (l != null && data != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onConversionDataSuccess(data);
                }
            });
        }
    }

    public String getAppsFlyerUID(Context context) {
        synchronized (AppsFlyerLib.class) {
            SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000000000000000L);
                prefs.edit().putString("uid", uid).commit();
            }
            return uid;
        }
    }

    /**
     * Only logs, sorted by key; the real SDK sends the event to AppsFlyer.
     */
    public void logEvent(Context context, String name, Map<String, Object> values) {
        Log.i(TAG, "logEvent " + name + " " + new TreeMap<>(values));
    }
}
