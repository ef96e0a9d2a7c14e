/*
 * Declares an ads plug-in's calls: configuration, debug mode, versions, showing and hiding ads,
 * and points. AdsWrapper reports its results.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    void showAds(Hashtable<String, String> info, int type);

    void hideAds(Hashtable<String, String> info);

    void queryPoints();

    void spendPoints(int points);
}
