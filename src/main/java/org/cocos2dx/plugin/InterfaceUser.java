/*
 * Declares a login plug-in's calls: configuration, login, logout, login state, session id, debug
 * mode and versions. UserWrapper reports results.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {
    void configDeveloperInfo(Hashtable<String, String> developerInfo);

    void login();

    void logout();

    boolean isLogined();

    String getSessionID();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
