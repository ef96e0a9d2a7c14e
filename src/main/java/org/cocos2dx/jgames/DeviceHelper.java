/*
 * Builds a device identifier by trying several hardware and platform sources in turn. The first
 * usable one is cached in the "config" preferences, so later calls return the stored value without
 * querying the system again. Each private getter catches its own exceptions and returns null,
 * which lets getDeviceID fall through to the next source. The class also has helpers for
 * string-resource lookup, a foreground check on the app's own process, the requested screen
 * orientation and the total size of internal storage.
 */
package org.cocos2dx.jgames;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * 获取设备id工具类
 */
public final class DeviceHelper {

    /**
     * A cached value is returned unless it is missing or equals "android_00000000", which is never
     * kept. The Bluetooth, Wi-Fi, advertising-id and UUID sources are only reached when both the
     * IMEI and the Android ID are null, because they sit inside the nested checks.
     */
    public static String getDeviceID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id != null && !id.equals("android_00000000"))
            return id;

        String uid = getImei(context);
        if (uid == null) {
            uid = getAndroidId(context);
            if (uid == null) {
                uid = getBlueTooth(context);
                // A Bluetooth or Wi-Fi address is discarded when it contains "00:00:00". For
                // example "02:00:00:00:00:00" fails this test and moves on to the next source.
                if (uid == null || uid.contains("00:00:00"))
                    uid = getWlanId(context);
                if (uid == null || uid.contains("00:00:00"))
                    uid = getAdid(context);

                // A random UUID is the last resort, so a device with no other usable source gets a
                // new id for each install, or whenever the preferences are cleared.
                if (null == uid)
                    uid = getUUID();
            }
        }
        // The chosen raw value is prefixed, so a source value "1234" is stored and returned as
        // "android_1234".
        id = "android_" + uid;
        // commit() writes synchronously, so the id is already persisted when the method returns,
        // and any later call reads back the same value.
        prefs.edit().putString("device_id", id).commit();

        return id;
    }

    /**
     * An unknown name makes getIdentifier return 0, and getString(0) throws
     * Resources.NotFoundException, which the catch turns into null.
     */
    public static String getString(Context context, String key) {
        try {
            int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 判断程序是否在栈顶
     * @return 本应用进程处于前台时为 true
     */
    public static boolean isTopActivity(Context context) {
        // Finds the running process whose name equals the package name and reports whether its
        // importance is foreground. It returns false when no process matches or when anything
        // throws, for example a null process list failing in the loop.
        try {
            String packageName = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean is_running;

    public static void onStart() {
        is_running = true;
    }

    public static void onPause() {
        is_running = false;
    }

    /**
     * Any exception, such as a SecurityException when the phone-state permission is missing,
     * yields null. A null value or one containing "00000000" is also treated as unusable.
     */
    private static String getImei(Context context) {
        try {
            String imei = null;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
                if (imei == null || imei.contains("00000000")) {
                    imei = null;
                }
            }

            return imei;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One fixed value listed here and the exact string "00000000" are rejected. Unlike getImei the
     * zero check is an exact match, so "0000000012" is accepted.
     */
    private static String getAndroidId(Context context) {
        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id != null) {
                if ("9774d56d682e549c".equals(android_id)) {
                    android_id = null;
                } else if (android_id.equals("00000000")) {
                    android_id = null;
                }
            }

            return android_id;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The address is rejected here when it contains "00:00:00:00", and getDeviceID also applies
     * its own shorter "00:00:00" test to the result. Any exception, including a missing Wi-Fi
     * service, yields null.
     */
    private static String getWlanId(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String wlanId = info.getMacAddress();
            if (wlanId != null) {
                if (wlanId.contains("00:00:00:00")) {
                    wlanId = null;
                }
            }
            return wlanId;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, and the resulting
     * NullPointerException is caught and returns null.
     */
    private static String getBlueTooth(Context context) {
        try {
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            return bt.getAddress();//有些就是相同的,不可靠
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The advertising id is reached through reflection, so there is no compile-time dependency on
     * Play services. When the class is absent, or the invoked call fails, the Throwable is logged
     * and null is returned.
     */
    private static String getAdid(Context context) {
        String adid = null;
        try {
            Class adInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdInfo = adInfo.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getAdInfo.invoke(null, context);
            Method getAdid = info.getClass().getMethod("getId");

            adid = (String) getAdid.invoke(info);
        } catch (Throwable e) {
            Log.e("2dx", e.getMessage(), e);
        }

        return adid;
    }

    private static String getUUID() {
        return UUID.randomUUID().toString();
    }


    /**
     * 更改屏幕方向
     */
    public static void changedActivityOrientation(Activity act, String value) {
        // Only "land" and "port" change the requested orientation, and both let the sensor pick
        // either side. Any other value, including null, leaves the current request as it is.
        if ("land".equals(value)) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("port".equals(value)) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    /**
     * 获取"手机内部存储"的总大小
     */
    public static String getTotalInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();//  /data
        Log.i("zzz", path.getAbsolutePath());
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        Log.e("zzz", "Size:" + (blockSize * totalBlocks));
        // The result is in whole gigabytes, counting 1000 MB to a GB, and the integer divisions
        // truncate before the float step. Example: 4096-byte blocks × 15,000,000 = 61,440,000,000
        // bytes, /1024/1024 = 58593 MB, /1000 = 58.593, which floors to "58".
        int size = (int) Math.floor(blockSize * totalBlocks / 1024L / 1024L / 1000.0F);
        return String.format("%d", size);
    }
}
