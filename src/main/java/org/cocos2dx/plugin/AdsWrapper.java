package org.cocos2dx.plugin;

/**
 * Hands every result of an ads plug-in to the game's listener.
 */
public class AdsWrapper {
    /**
     * Shares the one game listener with all plug-ins; the listener tells them apart by adapter.
     */
    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        PluginWrapper.onResult(adapter, code, msg);
    }
}
