/*
 * Checks that the game starts with the manifest's application, that the AppsFlyer SDK is
 * initialised during startup, and that PluginWrapper builds each of the six plug-ins by class
 * name. It also checks that a loaded FBPlugin receives activity results and stops reporting once
 * the activity is destroyed.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.Profile;

import java.util.Collections;

import org.cocos2dx.plugin.FBPlugin;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;

public class StartTest extends RunningGame {

    @Test
    public void appStartsFromManifestAndLoadsPluginsByName() {
        assertTrue(activity.getApplication() instanceof SlotApplication);
        assertTrue(logs("AppsFlyer").contains("init devKey=placeholder-dev-key"));
        for (String name : new String[] {"AdsPlugin", "AlsPlugin", "AwsPlugin", "FBPlugin", "GoogleIab", "AppsflyerPlugin"}) {
            assertEquals(name, PluginWrapper.initPlugin("org.cocos2dx.plugin." + name).getClass().getSimpleName());
        }
        // An unknown class is logged and gives null, not an exception.
        assertNull(PluginWrapper.initPlugin("org.cocos2dx.plugin.NoSuchPlugin"));
    }

    @Test
    public void activityLifecycleReachesLoadedPlugins() {
        FBPlugin fb = load(FBPlugin.class);
        // Goes from AppActivity through PluginWrapper to each loaded PluginListener, including the
        // FBPlugin loaded just above.
        activity.onActivityResult(64206, 0, null);
        assertTrue(logs("FBPlugin").contains("onActivity result"));

        Profile.setCurrentProfile(new Profile("7", "Kim"));
        run(0);
        assertEquals(Collections.singletonList("0 login"), resultsOf(fb));
        // Destroying empties PluginWrapper's listener list, so the profile change that follows
        // adds no result and the list stays at one entry.
        controller.pause().stop().destroy();
        Profile.setCurrentProfile(null);
        run(0);
        assertEquals(Collections.singletonList("0 login"), resultsOf(fb));
    }
}
