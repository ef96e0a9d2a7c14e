/*
 * Wraps Firebase Analytics, Remote Config, Cloud Messaging and Crashlytics behind one lazily
 * created shared instance. `init` must run first, because every other method uses the activity or
 * the analytics and config objects it stores. It sets user properties, schedules a Remote Config
 * fetch five seconds later on the main thread, and requests the messaging token, saving it to
 * shared preferences. `getFCMToken` can read that saved token in a later launch before a new
 * request finishes. `isConfigSuccess` reports whether that fetch has finished, and the remaining
 * methods send events, purchases and error stacks.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.cocos2dx.jgames.DeviceHelper;
import org.cocos2dx.jgames.InstallReferrerReceiver;
import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseApi{

	private static final String TAG = "FireBaseApi";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static FirebaseApi instance;
    private String token = null;
	private FirebaseAnalytics mFirebaseAnalytics;
	private boolean is_fetch_success = false;
	private Activity act = null;
    /**
     * Created on the first call, then returned to every caller.
     */
    public static FirebaseApi getInstance() {
        if (instance == null) {
            instance = new FirebaseApi();
        }
        return instance;
    }

	public void init(Activity act){
		this.act = act;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
		// The empty default lets `contains` run without a null check. For example,
		// "utm_source=google-play" sets the property to "1", while an empty referrer sets "2".
		String referrer = InstallReferrerReceiver.getReferrer(act, "");
		if(referrer.contains("google") || referrer.contains("organic")){
			mFirebaseAnalytics.setUserProperty("up001", "1");
		}else{
			mFirebaseAnalytics.setUserProperty("up001", "2");
		}
		// A failure reading the store name or device id is ignored, so collection is still enabled
		// and Remote Config is still set up.
		try{
			String store = DeviceHelper.getString(act,"store");
			mFirebaseAnalytics.setUserProperty("Store", store);
			mFirebaseAnalytics.setUserId(DeviceHelper.getDeviceID(act));
		}catch(Exception e){}
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        try {
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			// fetch the remote config after a short delay
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// `fetchAndActivate` both downloads the values and makes them visible to
					// `getString` in `getRemoteConfig`.
					Task<Boolean> t = mFirebaseRemoteConfig.fetchAndActivate();
					t.addOnSuccessListener(new OnSuccessListener<Boolean>() {
						@Override
						public void onSuccess(Boolean aBoolean) {
							is_fetch_success  = true;
							Log.e("firebase","fetch remote config success");
						}
					});
					t.addOnCompleteListener(new OnCompleteListener<Boolean>() {
						@Override
						public void onComplete(Task<Boolean> task) {
							// This runs on failure as well as success, so the flag means the fetch
							// finished, not that new values were received.
							is_fetch_success = true;
							Log.e("firebase", "fetch remote config finish " + task.isSuccessful());
						}
					});
				}
			}, 5000);
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		updateFCMToken();
	}

    
    private void updateFCMToken() {
        try
        {
            // A token already held in memory skips the request.
            if(token == null)
            {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                // On failure the token stays null, and `getFCMToken` falls back to
                                // the copy saved in preferences.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new FCM token
                                token = task.getResult();
                                try
                                {
                                    // Saved under "fcm_token" in the same preferences file that
                                    // `getFCMToken` reads.
                                    act.getSharedPreferences("jgames-data", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("fcm_token", token)
                                    .apply();
								}catch(Exception ex){}
								}
                          });
                
            }
		}catch(Exception ex){}
    }

	public void logEvent(String event_name,Bundle params){
		mFirebaseAnalytics.logEvent(event_name, params);
	}

	/**
	 * Builds a JSON object of each requested key and its config string. For example, ["a","b"]
	 * becomes {"a":…,"b":…}. Any exception, such as a non-string entry or `init` not having run,
	 * returns null instead.
	 */
	public String getRemoteConfig(final JSONArray arr) {
		try{
			JSONObject o = new JSONObject();
			for (int i = 0 ; i < arr.length() ; i ++){
				String key = arr.getString(i);
				String val  = mFirebaseRemoteConfig.getString(key);
				if(val != null){
					o.put(key,val);
				}
			}
			Log.e("Firebase",o.toString());
			return o.toString();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	public String getFCMToken(){
        // The in-memory token is used first, then the saved one. The result is null if no token
        // was ever obtained.
        if(token == null)
        {
            token = act.getSharedPreferences("jgames-data", Context.MODE_PRIVATE)
                    .getString("fcm_token", null);
        }
        return token;
	}

	/**
	 * Turns the launch intent's extras into a JSON string. It returns "" when there are no extras
	 * or when anything throws.
	 */
	public String getIntentString() {
		String ret = "";
		try {
			Intent i = act.getIntent();
			Bundle bundle = i.getExtras();
			if (bundle != null) {
				JSONObject obj = new JSONObject();
				Set<String> keys = bundle.keySet();
				for (String key : keys) {
					Object val = bundle.get(key);
					obj.put(key,val);
				}
				ret = obj.toString();
			}
		}catch(Throwable t){}
		return ret;
	}

	public boolean isConfigSuccess() {
		return is_fetch_success;
	}

	/**
	 * Sends `price_micros` as "price" and `order_id` as "name" in an add_payment_info analytics
	 * event.
	 */
	public void logPurchase(String price_micros , String order_id , String currency, String inapp_receipt) {
		Bundle b = new Bundle();
		b.putString("price",price_micros);
		b.putString("name",order_id);
		mFirebaseAnalytics.logEvent("add_payment_info",b);
		Log.d("Firebase","purchase information logged ");
	}

	/**
	 * Turns a text stack into a Throwable for Crashlytics. The first line becomes the message, and
	 * each line becomes a frame whose class field holds the whole line, with line number 0. For
	 * example, "Err\n at f" gives message "Err" and two frames.
	 */
	public void logError(String cur_stack) {

		if (cur_stack == null || cur_stack.isEmpty()) return;

		List<StackTraceElement> stackTraces = new ArrayList<StackTraceElement>();
		String[] split = cur_stack.split("\n");
		for (String s : split) {
			stackTraces.add(new StackTraceElement(s, "", "", 0));
		}

		// The raw text is logged first, so it is attached to the exception recorded below.
		FirebaseCrashlytics.getInstance().log(cur_stack);

		final Throwable ex = new Throwable(split[0]);
		// The list holds at least one frame, and `toArray` returns an array sized exactly to the
		// list.
		ex.setStackTrace(stackTraces.toArray(new StackTraceElement[1]));
		ex.printStackTrace();

		FirebaseCrashlytics.getInstance().recordException(ex);
	}
}
