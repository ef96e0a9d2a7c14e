package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge between the game's scripts and the plug-ins: it loads a plug-in by class name with
 * the activity as its Context, passes the activity's lifecycle on to the loaded PluginListeners,
 * and hands each plug-in result to the one listener that the game sets.
 */
public class PluginWrapper {
    private static final String TAG = "PluginWrapper";

    public interface ResultListener {
        void onResult(Object plugin, int code, String msg);
    }

    /**
     * Static, so it outlives any one activity; init must run before initPlugin or runOnMainThread.
     */
    private static Activity sActivity = null;
    private static Handler sMainHandler = null;
    private static ResultListener sResultListener = null;
    /**
     * In load order; a plug-in loaded twice is listed twice and hears each event twice.
     */
    private static final List<PluginListener> sPluginListeners = new ArrayList<>();

    public static void init(Activity activity) {
        sActivity = activity;
        // Bound to the main looper, so posted tasks run on the UI thread whichever thread posts
        // them.
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static void setResultListener(ResultListener listener) {
        sResultListener = listener;
    }

    /**
     * Builds the named plug-in through its (Context) constructor; returns null when it cannot.
     */
    public static Object initPlugin(String classFullName) {
        try {
            Class<?> c = Class.forName(classFullName);
            // Needs a public (Context) constructor; any failure, including one thrown inside the
            // constructor, ends in null.
            Object plugin = c.getConstructor(Context.class).newInstance(sActivity);
            if (plugin instanceof PluginListener) {
                sPluginListeners.add((PluginListener) plugin);
            }
            return plugin;
        } catch (Exception e) {
            Log.e(TAG, "cannot load plug-in " + classFullName, e);
            return null;
        }
    }

    public static void runOnMainThread(Runnable r) {
        sMainHandler.post(r);
    }

    /**
     * Package-private so only the wrappers here report; with no listener set, results are dropped.
     */
    static void onResult(Object plugin, int code, String msg) {
        if (sResultListener != null) {
            sResultListener.onResult(plugin, code, msg);
        }
    }

    public static void onResume() {
        for (PluginListener listener : sPluginListeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (PluginListener listener : sPluginListeners) {
            listener.onPause();
        }
    }

    /**
     * The plug-ins go with the activity that loaded them.
     */
    public static void onDestroy() {
        for (PluginListener listener : sPluginListeners) {
            listener.onDestroy();
        }
        // Cleared after every listener was told, so a later activity starts with no plug-ins.
        sPluginListeners.clear();
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginListener listener : sPluginListeners) {
            // |= rather than ||, so every listener sees the result even after one handled it.
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }
}
