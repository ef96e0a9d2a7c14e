package org.cocos2dx.plugin;

import android.content.Intent;

/**
 * A loaded plug-in that follows the activity's lifecycle through PluginWrapper.
 */
public interface PluginListener {
    void onResume();

    void onPause();

    void onDestroy();

    /**
     * Return true when the result was handled; PluginWrapper ORs all answers.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
