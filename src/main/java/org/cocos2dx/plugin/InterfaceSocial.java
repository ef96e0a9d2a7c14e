/*
 * Declares a social plug-in's calls: configuration, submitting a long score, showing leaderboards,
 * unlocking and showing achievements, debug mode and version strings.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceSocial {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void submitScore(String leaderboardId, long score);

    void showLeaderboard(String leaderboardId);

    void unlockAchievement(Hashtable<String, String> achInfo);

    void showAchievements();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
