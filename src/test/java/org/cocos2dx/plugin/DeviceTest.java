/*
 * Tests the device plugin and its helpers on a running activity. They cover the cached device ID
 * and the ID sources it skips, the deep-link reward, and locale, currency and version facts. Also
 * covered are the signing hash, installed apps, the clipboard and launching another app. The file
 * ends on byte formatting and resource lookup.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Locale;

import org.cocos2dx.aws.StringFormatUtils;
import org.cocos2dx.jgames.DeviceHelper;
import org.cocos2dx.jgames.ResUtils;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.RunningGame;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceTest extends RunningGame {
    private AwsPlugin aws;

    @Before
    public void loadPlugin() {
        aws = load(AwsPlugin.class);
    }

    @Test
    public void deviceIdIsMadeOnceAndServedAsUserId() {
        // The ID gets an "android_" prefix, doubles as the user ID and is kept under device_id in
        // the "config" preferences, where DeviceHelper reads the same value.
        String id = aws.getDeviceID();
        assertTrue(id.startsWith("android_"));
        assertEquals(id, aws.getUserID());
        assertEquals(id, activity.getSharedPreferences("config", 0).getString("device_id", null));
        assertEquals(id, DeviceHelper.getDeviceID(activity));
    }

    @Test
    public void rejectedIdSourcesAndPlaceholderCacheAreSkipped() {
        SharedPreferences config = activity.getSharedPreferences("config", 0);
        // A cached placeholder and this ANDROID_ID must both be passed over, so the result equals
        // neither.
        config.edit().putString("device_id", "android_00000000").commit();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String id = DeviceHelper.getDeviceID(activity);
        assertNotEquals("android_00000000", id);
        assertNotEquals("android_9774d56d682e549c", id);

        // With the cache cleared a fresh ANDROID_ID is taken; setting another one after that
        // leaves the answer unchanged, so the first value is cached and reused.
        config.edit().clear().commit();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c2e9d3b7a41");
        assertEquals("android_5a1f0c2e9d3b7a41", DeviceHelper.getDeviceID(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000001");
        assertEquals("android_5a1f0c2e9d3b7a41", DeviceHelper.getDeviceID(activity));
    }

    @Test
    public void deepLinkRewardIsReadAndCleared() {
        // A VIEW intent whose reward query parameter is spins10 makes getDeepLink return that
        // value until clearDeepLink sets it to null.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/open?reward=spins10"));
        Robolectric.buildActivity(AppActivity.class, link).setup();
        assertEquals("spins10", aws.getDeepLink());
        aws.clearDeepLink();
        assertNull(aws.getDeepLink());
    }

    @Test
    public void deviceFactsDescribeThisDevice() throws Exception {
        // The JVM default locale is global, so it is restored in finally for later tests.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("JP", aws.getCountry());
            assertEquals("JPY", aws.getLocalCurrency());
            // French with no country gives the "USD" fallback, while Japan gives "JPY".
            Locale.setDefault(new Locale("fr"));
            assertEquals("USD", aws.getLocalCurrency());
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(1, aws.getVersionCode());
        assertEquals("1.0", aws.getVersionName());
        JSONObject info = new JSONObject(aws.getUserDeviceInfo());
        // RAM and ROM are whole numbers followed by "G".
        assertTrue(info.getString("total_ram").matches("\\d+G"));
        assertTrue(info.getString("occupied_rom").matches("\\d+G"));

        PackageInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Signature("0102a0") holds the bytes 01, 02 and a0; getSign must equal Base64.DEFAULT of
        // their SHA-1.
        own.signatures = new Signature[] {new Signature("0102a0")};
        byte[] sha1 = MessageDigest.getInstance("SHA1").digest(new byte[] {1, 2, (byte) 0xa0});
        assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT), aws.getSign());
        assertTrue(aws.isAppInstalled(activity.getPackageName()));
        assertFalse(aws.isAppInstalled("com.example.absent"));
    }

    @Test
    public void clipboardGetsTheText() {
        // 0 reports success; an AwsPlugin made on the application context returns -1 instead.
        assertEquals(0, aws.copyToClipboard("BONUS-CODE"));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("BONUS-CODE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(-1, new AwsPlugin(activity.getApplicationContext()).copyToClipboard("x"));
    }

    @Test
    public void anotherAppIsLaunchedInItsOwnTask() {
        // The JSON gives the package as pn and the class as name; the masked check needs NEW_TASK
        // set but allows other flags.
        aws.launchAppDetail("{\"pn\":\"com.example.other\",\"name\":\"com.example.other.Main\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.other", "com.example.other.Main"), started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void utilitiesFormatSizesAndFindResources() {
        // 600 / 1024 = 0.586, shown as "0.59 KB"; 600 × 1024 bytes gives "0.59 MB"; with false,
        // 511 × 1024 bytes prints "511 KB"; 512 << 40 bytes prints "∞".
        assertEquals("0.59 KB", StringFormatUtils.getBytesString(600, true));
        assertEquals("0.59 MB", StringFormatUtils.getBytesString(600 * 1024, true));
        assertEquals("511 KB", StringFormatUtils.getBytesString(511 * 1024, false));
        assertEquals("\u221e", StringFormatUtils.getBytesString(512L << 40, true));
        // Unknown names give null for strings and 0 for resource IDs.
        assertEquals("Slots", ResUtils.getString(activity, "app_name"));
        assertNull(ResUtils.getString(activity, "no_such_string"));
        assertNotEquals(0, ResUtils.getResID(activity, "mipmap", "uwin_icon"));
        assertEquals(0, ResUtils.getResID(activity, "mipmap", "no_such_icon"));
        assertTrue(DeviceHelper.getTotalInternalMemorySize(activity).matches("\\d+"));
    }
}
