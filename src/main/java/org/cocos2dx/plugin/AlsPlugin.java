/*
 * Bridges game-side analytics calls to FirebaseApi. JSON strings or objects from the caller are
 * unpacked into an Android Bundle of parameters and forwarded as Firebase events, purchases and
 * errors. The constructor resolves an advertising id once: it reads a cached value from the
 * "config" shared preferences, or, if none is cached, starts a background thread that fetches it
 * through AdvertisingIdClient and stores it, so getHash may return null until that thread
 * finishes. Remote config, FCM token and launch-parameter queries pass straight through to
 * FirebaseApi, while the referrer is read from the "jgames-data" preferences. Many interface
 * lifecycle and session methods have empty bodies.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

import org.cocos2dx.jgames.AdvertisingIdClient;
import org.cocos2dx.jgames.DeviceHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsPlugin  implements InterfaceAnalytics, PluginListener{
	Context context = null;
	Activity act = null;
	/**
	 * Volatile because the background fetch thread writes it and getHash reads it from other
	 * threads.
	 */
	volatile String gaid = null;
	public AlsPlugin(Context context) {
		this.context = context;
		// The cast throws ClassCastException if context is not an Activity; act is used only by
		// changeOrientation.
		act = (Activity) context;
		String pgid = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("gaid", null);
		// Only a missing key triggers a fetch, so once stored the id is reused across launches; if
		// the fetch throws, nothing is cached and the next construction tries again.
		if(pgid==null) {
			// fetch the advertising id off the main thread and cache it
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						gaid = AdvertisingIdClient.getGoogleAdId(context);
						context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("gaid", gaid).apply();
						Log.e("AlsPlugin","gaid:"+gaid);
					}catch (Exception e) {}
				}
			}).start();
		} else {
			gaid = pgid;
			Log.d("AlsPlugin","gaid:"+gaid);
		}
	}

	@Override
	public void logError(String errorId, String message) {

	}

	@Override
	public void logEvent(String eventId) {
		Log.i("Als","logEvent:"+eventId);
		try {
			// Expected shape is {"name": ..., "event": {...}}; malformed JSON or a missing "name"
			// or "event" drops the event through the outer catch.
			JSONObject eventJson = new JSONObject(eventId);
			String event = eventJson.getString("name");
			JSONObject json = eventJson.getJSONObject("event");
			Iterator<String> it = json.keys();
			Bundle parameters = new Bundle();
			while (it.hasNext()) {
				String key = it.next();
				Object value = json.get(key);
				// Dispatches on the runtime class chosen by org.json parsing, e.g.
				// {"level":3,"score":1.5,"ok":true} puts int 3, double 1.5 and boolean true; any
				// other type, such as a nested object, array or JSONObject.NULL, is stored as the
				// fixed string "abc".
				String type = value.getClass().getName();
				switch (type) {
					case "java.lang.String":
						parameters.putString(key, (String) value);
						break;
					case "java.lang.Integer":
						parameters.putInt(key, (Integer) value);
						break;
					case "java.lang.Long":
						parameters.putLong(key, (Long) value);
						break;
					case "java.lang.Float":
						parameters.putFloat(key, (Float) value);
						break;
					case "java.lang.Double":
						parameters.putDouble(key, (Double) value);
						break;
					case "java.lang.Boolean":
						parameters.putBoolean(key, (Boolean) value);
						break;
					default:
						parameters.putString(key, "abc");
						break;
				}
			}
			FirebaseApi.getInstance().logEvent(event,parameters);
		} catch (Exception e) {}
	}
	public void logEvent(JSONObject event) {
		try {
			Log.e("ALS",event.toString());
			Bundle bundle = new Bundle();
			// Param1 is the event name and Param2 the parameter object, whose values getString
			// turns into strings.
			String key= event.getString("Param1");
			JSONObject json= event.getJSONObject("Param2");
			JSONObject plt = null;
			try{
				// Param3 is optional; an absent or non-object Param3 leaves plt null.
				if(event.has("Param3"))
					plt=event.getJSONObject("Param3");
			}catch (Exception e){}
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String paramKey = it.next();
				String value = json.getString(paramKey);
				bundle.putString(paramKey, value);
			}
			// The event is sent when Param3 was absent or contains a "fire" key; a Param3 object
			// without "fire" suppresses it.
			if(plt==null||plt.has("fire"))
				FirebaseApi.getInstance().logEvent(key,bundle);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void logPrivate(JSONObject event) {
		try {
			String key= event.getString("Param1");
			Bundle bundle = new Bundle();
			// Unlike logEvent(JSONObject), Param2 is optional here and there is no Param3 filter,
			// so the event is sent whenever Param1 can be read.
			if(event.has("Param2")) {
				JSONObject json = event.getJSONObject("Param2");
				Iterator<String> it = json.keys();
				while (it.hasNext()) {
					String paramKey = it.next();
					String value = json.getString(paramKey);
					bundle.putString(paramKey, value);
				}
			}
			FirebaseApi.getInstance().logEvent(key,bundle);
		} catch (Exception e){}
	}
	@Override
	public void logTimedEventBegin(String eventId) {

	}

	@Override
	public void logTimedEventEnd(String eventId) {

	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {

	}
	public void logPurchase(String event) {
		try {
			JSONObject eventJson=new JSONObject(event);
			String name = eventJson.getString("name");
			JSONObject json = eventJson.getJSONObject("event");
			Iterator<String> it = json.keys();
			Bundle parameters = new Bundle();
			while (it.hasNext()) {
				String key = it.next();
				// Each value is first stored as a string; if it parses as a float, putFloat
				// replaces it under the same key, e.g. "4.99" ends up as float 4.99f while "USD"
				// stays a string.
				String value = json.getString(key);
				parameters.putString(key, value);
				try{
					parameters.putFloat(key, Float.parseFloat(value));
				} catch (Exception e1){}
			}
			FirebaseApi.getInstance().logEvent(name,parameters);
		} catch(Exception e) {}
	}
	public void logPurchase(JSONObject json) {
		String key = null;
		String value = null;
		String price = null;
		String currency = null;
		// reading stops at the first missing parameter
		try {
			key = json.getString("Param1");
			value = json.getString("Param2");
			price = json.getString("Param3");
			currency = json.getString("Param4");
			JSONObject params = json.getJSONObject("Param5");
			Log.e("Als", key + ":::" + value + ":::" + price + ":::" + currency);
		} catch (Exception e) {
			Log.e(AlsPlugin.class.getName(), e.getMessage());
		}
		try {
			// The parse result is discarded and only acts as a gate: if Param2 is missing (value
			// null) or not numeric, the exception skips FirebaseApi.logPurchase. If only Param3 or
			// Param4 is missing, the purchase is still forwarded with price or currency null.
			Double.parseDouble(value);
			FirebaseApi.getInstance().logPurchase(value,key,price,currency);
		}catch (Exception e){
			Log.e("Als",e.getMessage());
		}
		Log.e("Als", json.toString());
	}
	public void addToCart(JSONObject json) {
	}
	public String getConfig(String key) {
		return null;
	}
	public void logError(String error) {
		FirebaseApi.getInstance().logError(error);
	}
	public String getRemoteConfig(String key) {
		try {
			// key must be a JSON array string such as ["a","b"]; invalid JSON returns null.
			JSONArray jArray = new JSONArray(key);
			return FirebaseApi.getInstance().getRemoteConfig(jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	public boolean isConfigSuccess() {
		return FirebaseApi.getInstance().isConfigSuccess();
	}
	public String getFCMToken() {
		return FirebaseApi.getInstance().getFCMToken();
	}
	public String getLaunchParam() {
		return FirebaseApi.getInstance().getIntentString();
	}
	/**
	 * Returns null when context is null, the key is absent or the read throws.
	 */
	public String getReferrer() {
		String str=null;
		try {
			if (context != null) {
				str = context.getSharedPreferences("jgames-data", Context.MODE_PRIVATE).getString("referrer", null);
			}
		}catch (Exception e){}
		return str;
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {

	}

	@Override
	public void setDebugMode(boolean isDebug) {

	}

	@Override
	public void setSessionContinueMillis(int millis) {

	}

	@Override
	public void startSession(String appKey) {

	}

	@Override
	public void stopSession() {

	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Null until the constructor's background fetch completes when no id was cached.
	 */
	public String getHash() {
		return gaid;
	}

	public void changeOrientation(String command){
		DeviceHelper.changedActivityOrientation(act,command);
	}
}
