/*
 * Receives the Play Store install-referrer broadcast and stores its "referrer" extra in the
 * "jgames-data" preferences. getReferrer reads that stored value back for other code.
 */
package org.cocos2dx.jgames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if (!"com.android.vending.INSTALL_REFERRER".equals(action))
            return;

        String referrer = intent.getStringExtra("referrer");

        SharedPreferences prefs = context.getSharedPreferences("jgames-data", Context.MODE_PRIVATE);
        String r = prefs.getString("referrer", null);
        // Once a referrer is stored, later broadcasts are ignored. Putting a null extra removes
        // the key, though, so a broadcast without a referrer leaves room for a later one to be
        // stored.
        if (r != null)
            return;             //only first

        prefs.edit().putString("referrer", referrer).apply();

        Log.e("AlsPlugin", "Referrer " + referrer);
    }

    /**
     * Returns defaultvalue both when nothing is stored and when reading the preferences throws.
     */
    public static String getReferrer(Context context, String defaultvalue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("jgames-data", Context.MODE_PRIVATE);
            return prefs.getString("referrer", defaultvalue);
        }catch (Exception e){
            return defaultvalue;
        }
    }

}
