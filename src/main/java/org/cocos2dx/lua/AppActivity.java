/*
 * Main activity that starts the Java side. onCreate hands itself to PluginWrapper and the three
 * API singletons, and the later lifecycle calls and activity results go on to DeviceHelper and the
 * loaded plug-ins.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.aws.AwsApi;
import org.cocos2dx.jgames.DeviceHelper;
import org.cocos2dx.jgames.NotifyApi;
import org.cocos2dx.plugin.FirebaseApi;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * The game's main activity: sets the Java side going. The engine's activity and GL view are not
 * part of this project.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: it stores the activity that initPlugin passes to every plug-in
        // constructor, and the handler that runOnMainThread posts to.
        PluginWrapper.init(this);
        AwsApi.getInstance().init(this);
        FirebaseApi.getInstance().init(this);
        NotifyApi.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceHelper.onStart();
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceHelper.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PluginWrapper also empties its listener list here. StartTest shows FBPlugin reports
        // nothing after destroy.
        PluginWrapper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
