package org.cocos2dx.plugin;

/**
 * Hands every result of a login plug-in to the game's listener.
 */
public class UserWrapper {
    /**
     * Shares the one game listener with all plug-ins; the listener tells them apart by adapter.
     */
    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        PluginWrapper.onResult(adapter, code, msg);
    }
}
