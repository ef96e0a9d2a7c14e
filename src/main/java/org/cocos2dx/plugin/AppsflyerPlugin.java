/*
 * Wraps the AppsFlyer SDK. The constructor initializes and starts it on the UI thread, using a dev
 * key looked up from the app's string resources, and registers this object as the conversion
 * listener. Conversion data from onConversionDataSuccess is kept as a JSON string for
 * getAttribute, and the AppsFlyer UID captured after start is returned by getUID. logEvent turns a
 * JSON string into either a custom event or an af_purchase event. Both af_uid and af_attr stay
 * null until their asynchronous sources fill them.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerPlugin implements PluginListener, AppsFlyerConversionListener {
    /**
     * Volatile because the UI-thread runnable writes it and getUID may read it from any thread.
     */
    volatile String af_uid = null;
    String af_attr = null;
    final public int PluginType = 2;

    Context mContext;
    final static String TAG = "AppsflyerPlugin";

    public AppsflyerPlugin(Context context) {
        mContext = context;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppsFlyerLib.getInstance().init(getString(context, "appsflyer_dev_key"), AppsflyerPlugin.this, mContext);
                AppsFlyerLib.getInstance().start(mContext);
                af_uid = AppsFlyerLib.getInstance().getAppsFlyerUID(mContext);
            }
        });
    }

    /**
     * Called by SlotApplication at start, by reflection.
     */
    public static void InitAppsflyer(Context context) {
        // Initializes without a conversion listener; conversion callbacks reach this class only
        // through the constructor's init.
        AppsFlyerLib.getInstance().init(getString(context, "appsflyer_dev_key"), null, context);
    }

    public String getUID() {
        // Null is mapped to "" so callers never receive null.
        return (af_uid == null) ? "" : af_uid;
    }

    public void logEvent(String event) {
        try {
            JSONObject eventJson = new JSONObject(event);
            Map<String, Object> params = new HashMap<String, Object>();
            // A "data" object produces a custom event named by "event", with values kept in their
            // org.json types. Otherwise a "tid" key produces a purchase, e.g.
            // {"tid":"t1","price":0.99,"currency":"USD"} gives af_revenue 0.99. With neither key
            // nothing is logged.
            if (eventJson.has("data")) {
                JSONObject json = eventJson.getJSONObject("data");
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    params.put(key, json.get(key));
                }
                AppsFlyerLib.getInstance().logEvent(mContext, eventJson.getString("event"), params);
            } else if (eventJson.has("tid")) {
                params.put("af_revenue", eventJson.getDouble("price"));
                params.put("af_currency", eventJson.getString("currency"));
                params.put("af_content_id", eventJson.getString("tid"));
                AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", params);
            }
        } catch (Exception e) {
            Log.e(TAG, "logEvent", e);
        }
    }

    public String getAttribute() {
        return af_attr;
    }

    private static String getString(Context context, String name) {
        String package_name = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", package_name);
        // getIdentifier returns 0 when no such resource exists, so a missing appsflyer_dev_key
        // yields null, which is then passed to init.
        if (resId <= 0) return null;
        return context.getString(resId);
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> map) {
        try {
            // Replaces any earlier attribution; getAttribute returns null before the first success
            // callback.
            JSONObject json = new JSONObject(map);
            af_attr = json.toString();
            Log.d(TAG, af_attr);
        } catch (Exception e) {
        }
    }

    @Override // Get conversion data error callback
    public void onConversionDataFail(String error) {
        Log.d(TAG, "onConversionDataFail");
    }

    @Override // Called only when a Deep Link is opened.
    public void onAppOpenAttribution(Map<String, String> map) {
        Log.d(TAG, "onAppOpenAttribution");
    }

    @Override // Called when `Attribution Lookup` API failure.
    public void onAttributionFailure(String error) {
        Log.d(TAG, "onAttributionFailure");
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void crashTest() {
    }
}
