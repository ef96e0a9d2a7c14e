/*
 * Holds a device identity and a deep-link reward value behind a lazily created singleton. Call
 * init with the launching activity first: it reads the device ID and takes the reward query
 * parameter from the launch intent's URI. Until init runs, both ID getters and getDeepLinkString
 * return null. getUserID returns the same device ID as getDeviceID.
 */
package org.cocos2dx.aws;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.jgames.DeviceHelper;

public class AwsApi {
    private static AwsApi instance = null;

    private String device_id = null;
    private String deep_link_str = null;

    public static AwsApi getInstance() {
        if (instance == null) {
            instance = new AwsApi();
        }
        return instance;
    }

    public void init(Activity activity){
        //retrieve device id
        this.device_id = DeviceHelper.getDeviceID(activity);

        // setup app link
        Intent appLinkIntent = activity.getIntent();

        Uri appLinkData = appLinkIntent.getData();
        if (appLinkData != null) {
            Log.i("Activity", "App Link Target URL: " + appLinkData.toString());
            // If the link has no reward parameter, getQueryParameter returns null, which clears
            // any earlier value.
            setDeepLinkString(appLinkData.getQueryParameter("reward"));
            Log.i("Activity", "App Link Target URL data:" + deep_link_str);
        }
    }

    public synchronized void _initUserID(final String input_id){
        Log.i("AWSAPI","Identity ID = " +input_id);
    }

    public String getDeviceID()
    {
        return device_id;
    }

    public String getUserID()
    {
        return this.device_id;
    }

    public void setDeepLinkString(String str) {
        this.deep_link_str = str;
    }

    public String getDeepLinkString() { return this.deep_link_str; }

    public void initMessage(Activity activity) {}
}
