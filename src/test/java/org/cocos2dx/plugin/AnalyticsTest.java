/*
 * Exercises AlsPlugin and the code around it: install referrers, the FCM token store, events and
 * purchases sent to Firebase Analytics, error reports sent to Crashlytics, remote config, launch
 * parameters, the advertising id and orientation. The checks read what reached the SDKs from Log
 * messages under their tags. The expected strings therefore fix the message format, with
 * parameters sorted by key and written as Type:value.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.Parcel;

import com.evteren.firebase.InstanceIDService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.jgames.InstallReferrerReceiver;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.RunningGame;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AnalyticsTest extends RunningGame {
    private AlsPlugin als;

    @Before
    public void loadPlugin() {
        // Loaded on the game that RunningGame started before each test.
        als = load(AlsPlugin.class);
    }

    private static Intent referrer(String action, String value) {
        return new Intent(action).putExtra("referrer", value);
    }

    @Test
    public void firstInstallReferrerIsKeptAndReadBack() {
        // The game started for this test logs up001=2, while starting AppActivity a second time in
        // the same test logs up001=1.
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty up001=2"));
        InstallReferrerReceiver receiver = new InstallReferrerReceiver();
        // Only the Play Store referrer action counts. Of the two matching intents, the first value
        // is kept and the later one does not replace it.
        receiver.onReceive(activity, referrer("android.intent.action.OTHER", "utm_source=other"));
        receiver.onReceive(activity, referrer("com.android.vending.INSTALL_REFERRER", "utm_source=google"));
        receiver.onReceive(activity, referrer("com.android.vending.INSTALL_REFERRER", "utm_source=later"));
        assertEquals("utm_source=google", als.getReferrer());

        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty up001=1"));
    }

    @Test
    public void fcmTokenIsStoredAndReturned() {
        // Lets the token task finish; the token is then stored under fcm_token in the jgames-data
        // preferences.
        run(0);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, als.getFCMToken());
        assertEquals(token, activity.getSharedPreferences("jgames-data", 0).getString("fcm_token", null));

        // A refreshed token from the messaging service overwrites the stored one.
        Robolectric.setupService(InstanceIDService.class).onNewToken("refreshed");
        assertEquals("refreshed", activity.getSharedPreferences("jgames-data", 0).getString("fcm_token", null));
    }

    @Test
    public void eventsAndPurchasesReachFirebase() throws Exception {
        als.logEvent("{\"name\":\"spin\",\"event\":{\"machine\":\"lucky7\"}}");
        // JSONObject accepts the unquoted keys and single quotes. Param1 becomes name and Param2
        // becomes price in an add_payment_info event.
        als.logPurchase(new JSONObject("{Param1:'order-1',Param2:'4.99',Param3:'4990000',Param4:'USD',Param5:{}}"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent spin {machine=String:lucky7}"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent add_payment_info {name=String:order-1, price=String:4.99}"));
    }

    @Test
    public void eventValuesKeepTheirJsonTypeAndBrokenEventsAreDropped() {
        // Event values keep their JSON types. 3 fits an int, so it stays Integer, while 5000000000
        // does not, so it becomes Long; 1.5 is Double and true is Boolean. The nested object is
        // logged as a String.
        als.logEvent("{\"name\":\"e\",\"event\":{\"s\":\"a\",\"i\":3,\"l\":5000000000,\"d\":1.5,\"b\":true,\"o\":{}}}");
        // Without an "event" object, nothing is logged.
        als.logEvent("{\"name\":\"broken\"}");
        assertTrue(logs("FirebaseAnalytics").contains(
                "logEvent e {b=Boolean:true, d=Double:1.5, i=Integer:3, l=Long:5000000000, o=String:abc, s=String:a}"));
        assertFalse(logs("FirebaseAnalytics").stream().anyMatch(l -> l.startsWith("logEvent broken")));
    }

    @Test
    public void param3WithoutFireKeepsTheEventFromFirebase() throws Exception {
        // In the JSONObject form, Param2 values become strings, so n=1 is logged as String:1. A
        // Param3 object with a fire member, or a Param3 that is not an object, still logs the
        // event. An empty Param3 object keeps the event from Firebase. logPrivate logs under its
        // Param1 name.
        als.logEvent(new JSONObject("{Param1:'plain',Param2:{n:1}}"));
        als.logEvent(new JSONObject("{Param1:'fired',Param2:{},Param3:{fire:1}}"));
        als.logEvent(new JSONObject("{Param1:'kept',Param2:{},Param3:{}}"));
        als.logEvent(new JSONObject("{Param1:'badParam3',Param2:{},Param3:'x'}"));
        als.logPrivate(new JSONObject("{Param1:'private'}"));
        assertTrue(logs("FirebaseAnalytics").containsAll(Arrays.asList("logEvent plain {n=String:1}",
                "logEvent fired {}", "logEvent badParam3 {}", "logEvent private {}")));
        assertFalse(logs("FirebaseAnalytics").contains("logEvent kept {}"));
    }

    @Test
    public void purchaseNumbersBecomeFloatsAndNonNumericPurchasesAreSkipped() throws Exception {
        // A numeric string price is sent as Float while other values stay String. A non-numeric
        // Param2 such as 'free' means nothing is logged at all.
        als.logPurchase("{\"name\":\"buy\",\"event\":{\"price\":\"1.99\",\"item\":\"gold\"}}");
        als.logPurchase(new JSONObject("{Param1:'order-2',Param2:'free',Param3:'0',Param4:'USD',Param5:{}}"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent buy {item=String:gold, price=Float:1.99}"));
        assertFalse(logs("FirebaseAnalytics").stream().anyMatch(l -> l.contains("order-2")));
    }

    @Test
    public void errorReportsReachCrashlytics() {
        // Crashlytics first gets the whole text as a log line, then an exception named by its
        // first line with one frame per line (three here). Empty text sends nothing.
        als.logError("boom\nat a.lua:1\nat b.lua:2");
        als.logError("");
        assertEquals(Arrays.asList("log boom\nat a.lua:1\nat b.lua:2", "recordException boom frames=3"),
                logs("FirebaseCrashlytics"));
    }

    @Test
    public void remoteConfigGivesPublishedValuesAfterTheFetch() {
        // Before the fetch has completed, a published key still reads as an empty string.
        FirebaseRemoteConfig.publish(Collections.singletonMap("bonus", "5000"));
        assertEquals("{\"bonus\":\"\"}", als.getRemoteConfig("[\"bonus\"]"));
        // Five seconds lets the fetch complete, after which published values come back and unknown
        // keys read as empty strings. Anything that is not a JSON array gives null.
        run(5000);
        assertTrue(als.isConfigSuccess());
        assertEquals("{\"bonus\":\"5000\",\"missing\":\"\"}", als.getRemoteConfig("[\"bonus\",\"missing\"]"));
        assertNull(als.getRemoteConfig("not an array"));
    }

    @Test
    public void launchParametersComeFromTheIntentExtras() {
        // With no extras the value is an empty string. Extras come back as a JSON object of the
        // same keys.
        assertEquals("", als.getLaunchParam());
        Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("push_id", "welcome")).setup();
        assertEquals("{\"push_id\":\"welcome\"}", als.getLaunchParam());
    }

    @Test
    public void advertisingIdComesFromPlayServicesAndIsKept() throws Exception {
        // enforceInterface makes the call fail unless the client wrote this exact interface token.
        Binder playServices = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                return true;
            }
        };
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), playServices);
        AlsPlugin plugin = load(AlsPlugin.class);
        // The id is stored as gaid in the "config" preferences once the background lookup returns.
        // The loop allows up to 200 rounds of running the looper and sleeping 10 ms.
        for (int i = 0; i < 200 && activity.getSharedPreferences("config", 0).getString("gaid", null) == null; i++) {
            run(0);
            Thread.sleep(10);
        }
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", plugin.getHash());
        // A freshly loaded AlsPlugin returns the same id at once, with no wait loop.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", load(AlsPlugin.class).getHash());
    }

    @Test
    public void orientationFollowsTheCommand() {
        als.changeOrientation("land");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // An unknown value leaves the previous orientation in place.
        als.changeOrientation("sideways");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // "port" requests the sensor-portrait orientation.
        als.changeOrientation("port");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }
}
