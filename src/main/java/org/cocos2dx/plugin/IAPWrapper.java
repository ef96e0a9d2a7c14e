package org.cocos2dx.plugin;

/**
 * Hands every result of a billing plug-in to the game's listener.
 */
public class IAPWrapper {
    /**
     * Shares the one game listener with all plug-ins; the listener tells them apart by adapter.
     */
    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        PluginWrapper.onResult(adapter, code, msg);
    }
}
