// Stand-in for the Facebook SDK's Profile, which is not served here: only the members this project calls;
// setting a current profile that differs (by id and name) tells every tracking ProfileTracker later on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Objects;

public class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(final Profile profile) {
        final Profile old = current;
        current = profile;
        if (old == profile || old != null && profile != null
                && Objects.equals(old.id, profile.id) && Objects.equals(old.name, profile.name)) {
            return;
        }
        for (final ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.TRACKERS)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tracker.onCurrentProfileChanged(old, profile);
                }
            });
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
