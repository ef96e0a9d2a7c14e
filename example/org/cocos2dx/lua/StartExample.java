/*
 * Runs the whole app in one pass the way the game's scripts would drive it. It seeds the SDKs with
 * input, starts AppActivity from a deep-link intent, and loads each plug-in by class name through
 * PluginWrapper. It then calls their jobs in turn, moving the main looper's clock so that posted
 * and delayed work runs. Every plug-in result reaches the one listener set at the start. The
 * output ends with the messages that reached the SDKs, read from Log by tag.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.aws.StringFormatUtils;
import org.cocos2dx.jgames.DeviceHelper;
import org.cocos2dx.jgames.InstallReferrerReceiver;
import org.cocos2dx.jgames.ResUtils;
import org.cocos2dx.plugin.AdsPlugin;
import org.cocos2dx.plugin.AlsPlugin;
import org.cocos2dx.plugin.AppsflyerPlugin;
import org.cocos2dx.plugin.AwsPlugin;
import org.cocos2dx.plugin.FBPlugin;
import org.cocos2dx.plugin.GoogleIab;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app under Robolectric, its host here, and plays the part of the game's scripts: loads
 * each plug-in by class name, calls each job once and prints what comes back. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Input that only a test or this example may give to the stand-ins.
        FirebaseRemoteConfig.publish(Collections.singletonMap("daily_bonus", "5000"));
        // The product that iab.pay buys further down, so the purchase flow has a listing to find.
        BillingClient.addToStoreListing("uwin.499", "Coins", "5,000 coins", 4990000L, "USD");
        // The account that fb.login signs in with, and later the address that fb.getMail reads.
        LoginManager.setDeviceAccount("1001", "Sam Player", "sam@example.com");
        AppsFlyerLib.setConversionData(Collections.<String, Object>singletonMap("af_status", "Organic"));

        // Set before any plug-in is loaded, so every result they report, including ones from
        // startup work, gets printed.
        PluginWrapper.setResultListener((plugin, code, msg) ->
                print("result " + plugin.getClass().getSimpleName(), code + " " + msg));

        // AnalyticsTest shows that getLaunchParam turns the launch intent's extras into JSON, so
        // this push_id extra should come back as {"push_id":"welcome"}.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/open?reward=spins10"));
        link.putExtra("push_id", "welcome");
        // setup() runs create through resume, so PluginWrapper.init has stored the activity before
        // any initPlugin call passes it to a plug-in constructor.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, link).setup().get();
        // Must be registered before AlsPlugin is loaded, because loading AlsPlugin is what starts
        // the advertising-id lookup (see AnalyticsTest).
        servePlayServicesAdvertisingId(activity);
        // StartTest shows this is the manifest's SlotApplication.
        print("application", activity.getApplication().getClass().getName());

        // AnalyticsTest shows that only the first referrer carrying this exact action is kept, and
        // als.getReferrer prints it back.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google");
        new InstallReferrerReceiver().onReceive(activity, referrer);

        // initPlugin builds each class through its (Context) constructor with the stored activity,
        // and adds any PluginListener to the lifecycle list. It returns null for a class it cannot
        // build.
        AwsPlugin aws = (AwsPlugin) PluginWrapper.initPlugin("org.cocos2dx.plugin.AwsPlugin");
        AlsPlugin als = (AlsPlugin) PluginWrapper.initPlugin("org.cocos2dx.plugin.AlsPlugin");
        AdsPlugin ads = (AdsPlugin) PluginWrapper.initPlugin("org.cocos2dx.plugin.AdsPlugin");
        FBPlugin fb = (FBPlugin) PluginWrapper.initPlugin("org.cocos2dx.plugin.FBPlugin");
        GoogleIab iab = (GoogleIab) PluginWrapper.initPlugin("org.cocos2dx.plugin.GoogleIab");
        AppsflyerPlugin af = (AppsflyerPlugin) PluginWrapper.initPlugin("org.cocos2dx.plugin.AppsflyerPlugin");
        // idleFor with zero runs only the main-looper tasks already due, without moving the clock.
        run(0);

        print("device id", aws.getDeviceID());
        print("user id", aws.getUserID());
        print("deep link reward", aws.getDeepLink());
        aws.clearDeepLink();
        print("deep link after clear", aws.getDeepLink());
        print("country", aws.getCountry());
        print("currency", aws.getLocalCurrency());
        print("version", aws.getVersionCode() + " " + aws.getVersionName());
        print("device info", aws.getUserDeviceInfo());
        print("signature", aws.getSign());
        print("app installed", "" + aws.isAppInstalled(activity.getPackageName()));
        print("copy to clipboard", "" + aws.copyToClipboard("BONUS-CODE"));
        // Robolectric records the started activity instead of launching it, and
        // getNextStartedActivity removes and returns that intent.
        aws.launchAppDetail("{\"pn\":\"com.example.other\",\"name\":\"com.example.other.Main\"}");
        print("launched", "" + shadowOf(activity).getNextStartedActivity());
        // NotificationTest shows one RTC_WAKEUP alarm per entry that has a delay. Here that is a
        // single alarm due at now + 60000 ms, so the count below is 1. Cancelling id 7 then brings
        // the count back to 0.
        aws.addNotifications("[{\"id\":7,\"title\":\"Bonus\",\"desc\":\"Your bonus is ready\",\"delay\":60000}]");
        print("alarms scheduled", "" + shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
        aws.cancelNotifications("[7]");
        print("alarms after cancel", "" + shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());

        print("referrer", als.getReferrer());
        als.logEvent("{\"name\":\"spin\",\"event\":{\"bet\":100,\"machine\":\"lucky7\"}}");
        als.logPurchase("{\"name\":\"purchase\",\"event\":{\"value\":\"4.99\",\"sku\":\"uwin.499\"}}");
        als.logError("script error\nat main.lua:12");
        // Six seconds is more than the 5000 ms after which AnalyticsTest finds the remote-config
        // fetch done.
        run(6000);
        print("remote config ready", "" + als.isConfigSuccess());
        // With daily_bonus published at the start, this prints
        // {"daily_bonus":"5000","missing":""}. A key with no value comes back as an empty string.
        print("remote config", als.getRemoteConfig("[\"daily_bonus\",\"missing\"]"));
        print("fcm token", als.getFCMToken());
        print("launch param", als.getLaunchParam());
        // AnalyticsTest shows that "land" requests SCREEN_ORIENTATION_SENSOR_LANDSCAPE, so the
        // next line prints that constant's int.
        als.changeOrientation("land");
        print("orientation", "" + activity.getRequestedOrientation());
        // The lookup blocks off the main thread while its service connection needs the main
        // looper. The loop therefore alternates running the looper and sleeping, giving up after
        // 200 rounds of about 10 ms; getHash can still be null then.
        for (int i = 0; i < 200 && als.getHash() == null; i++) {
            run(0);
            Thread.sleep(10);
        }
        print("advertising id", als.getHash());

        // AdsTest shows init reports "4001 init" and then loads both ad kinds. The run(0) lets
        // those loads finish.
        ads.initAd("player-1");
        run(0);
        ads.fetchInter(0);
        print("interstitial loaded", "" + ads.isAdsLoaded("lobby"));
        // After the run below, AdsTest expects results 0, 1 and 2 for "lobby", and the
        // interstitial loaded again.
        ads.showAd("{\"adPos\":\"lobby\"}");
        run(6000);
        ads.fetchVideo(0);
        // Three seconds is the wait after which AdsTest finds the video loaded again.
        run(3000);
        print("video loaded", "" + ads.isVideoLoaded("wheel"));
        ads.showVideoAd("{\"adPos\":\"wheel\"}");
        run(0);
        // AdsTest shows this opens the mediation debugger, logged under AppLovinSdk as
        // "showMediationDebugger".
        ads.test();
        ads.setGrant(true);
        // After setGrant(true), AdsTest expects 0 here.
        print("gdpr check", "" + ads.getGDPRCheckInfo());
        run(0);

        fb.login();
        run(0);
        print("facebook id", fb.getID() + " logged in " + fb.isLogined());
        fb.getMail();
        run(0);
        print("facebook mail", fb.getEmail());
        fb.logout();
        run(0);
        print("facebook logged in", "" + fb.isLogined());

        iab.pay("uwin.499");
        run(0);
        iab.consume();
        iab.queryPurchases();
        run(0);

        print("appsflyer uid", af.getUID());
        af.logEvent("{\"event\":\"level_up\",\"data\":{\"level\":12}}");
        print("attribution", af.getAttribute());

        // The SDK calls are recorded as Log messages under these tags, so this lists exactly what
        // each SDK was given, in order.
        for (String sdk : new String[] {"FirebaseAnalytics", "FirebaseCrashlytics", "AppsFlyer"}) {
            for (ShadowLog.LogItem sent : ShadowLog.getLogsForTag(sdk)) {
                print("sent to " + sdk, sent.msg);
            }
        }
        // 600 * 1024 is 614400 bytes.
        print("bytes", StringFormatUtils.getBytesString(600 * 1024, true));
        print("app name", ResUtils.getString(activity, "app_name"));
        print("internal memory GB", DeviceHelper.getTotalInternalMemorySize(activity));
    }

    /** Plays Google Play services' advertising-id service, which this host lacks. */
    private static void servePlayServicesAdvertisingId(AppActivity activity) {
        // Answers every call with no exception and then the id string, which is the reply order
        // getGoogleAdId reads. Unlike AnalyticsTest's binder, it does not check the interface
        // token.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                return true;
            }
        };
        // The action and package must match the intent AdvertisingIdClient binds with, or this
        // binder is never handed out.
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then. So run(6000)
     * fires anything posted with a delay of up to six seconds.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static void print(String what, String value) {
        System.out.println(what + ": " + value);
    }
}
