/*
 * Base class for the Robolectric tests. Before each test it clears the three API singletons,
 * installs a listener that records every plug-in result, and starts AppActivity from the manifest.
 * After each test it tears the activity down unless the test already did. Subclasses load
 * plug-ins, read results per plug-in, read Log messages by tag, and move the main looper's clock.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.cocos2dx.aws.AwsApi;
import org.cocos2dx.jgames.NotifyApi;
import org.cocos2dx.plugin.FirebaseApi;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as a new process would (app and AppActivity from the manifest) and records what
 * reaches the game's result listener.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningGame {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    /**
     * Each entry is {plugin, code, msg}, kept in the order the results arrived.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // Clears each class's static "instance" field, so this test's onCreate runs their init on
        // new objects rather than on ones left by an earlier test. The reflection depends on that
        // exact field name.
        for (Class<?> singleton : new Class<?>[] {AwsApi.class, FirebaseApi.class, NotifyApi.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Set before the activity is built, so results reported during startup are recorded too.
        PluginWrapper.setResultListener((plugin, code, msg) -> results.add(new Object[] {plugin, code, msg}));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopGame() {
        // Skips a second teardown when a test, such as StartTest, has already destroyed the
        // activity.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected <T> T load(Class<T> type) {
        // A class that initPlugin cannot build gives null, which the cast passes through as null.
        return type.cast(PluginWrapper.initPlugin(type.getName()));
    }

    /** "code msg" of each result that the plug-in reported, in order. */
    protected List<String> resultsOf(Object plugin) {
        // Matches by identity, so two loaded instances of one class keep separate lists. For
        // example, code 4001 with msg "init" becomes "4001 init".
        return results.stream().filter(r -> r[0] == plugin).map(r -> r[1] + " " + r[2]).collect(Collectors.toList());
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Advances the main looper's clock by millis and runs each task due by then; zero runs only
     * what is already due.
     */
    protected static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
