/*
 * Wraps the NotificationChannel constructor in an API 26 method, so callers such as
 * LocalAlertReceiver can keep the call behind their own SDK check.
 */
package org.cocos2dx.jgames;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

final class NotificationChannelFactory {
    @RequiresApi(api = Build.VERSION_CODES.O)
    static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
