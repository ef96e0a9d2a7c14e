// Stand-in for Firebase Remote Config, which is not served here and fetches only from Google's servers:
// only the members this project calls, plus publish() for tests and the example to supply values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> published = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Test/example hook: adds or replaces published values; they become active at the next fetchAndActivate. */
    public static void publish(Map<String, String> values) {
        synchronized (published) {
            published.putAll(values);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        synchronized (published) {
            synchronized (active) {
                active.putAll(published);
            }
        }
        // Always true here; Firebase gives false when nothing new was activated.
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        synchronized (active) {
            String v = active.get(key);
            return v == null ? "" : v;
        }
    }
}
