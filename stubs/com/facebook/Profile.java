// Stand-in for the Facebook SDK's Profile, which is not served here: only the members this project calls;
// setting the current profile tells every tracking ProfileTracker later on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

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
        if (old == profile) {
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
