/*
 * After the multidex base setup in super.onCreate, calls the static InitAppsflyer(Context) method
 * of a plugin class located by name through reflection. If the class or method is absent, the
 * exception is printed and startup continues.
 */
package org.cocos2dx.lua;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import java.lang.reflect.Method;

public class SlotApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        initAppsflyer();
    }

    private void initAppsflyer() {
        try {
            final String name = "org.cocos2dx.plugin.AppsflyerPlugin";

            Class<?> cls = Class.forName(name);
            Method method = cls.getMethod("InitAppsflyer", Context.class);
            method.invoke(null, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
