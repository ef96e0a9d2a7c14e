// Stand-in for Firebase Crashlytics, which is not served here and reports only to Google's servers:
// only the members this project calls; each call is recorded with android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {}

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String msg) {
        Log.i(TAG, "log " + msg);
    }

    /**
     * A null throwable throws here; Crashlytics ignores it.
     */
    public void recordException(Throwable t) {
        Log.i(TAG, "recordException " + t.getMessage() + " frames=" + t.getStackTrace().length);
    }
}
