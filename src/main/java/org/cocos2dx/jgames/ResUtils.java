/*
 * Resolves resources of the app's own package by name at runtime. getString returns null for an
 * unknown name, and getResID returns 0 when no resource of that type and name exists.
 */
package org.cocos2dx.jgames;

import android.content.Context;

public class ResUtils {
    public static String getString(Context context, String key) {
        try {
            int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());

            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getResID(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
