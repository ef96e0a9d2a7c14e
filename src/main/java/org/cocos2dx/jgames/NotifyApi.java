/*
 * Schedules and cancels one-shot local notifications through AlarmManager, each firing a broadcast
 * to LocalAlertReceiver. A lazily created singleton holds the context, the action string and the
 * alarm manager, so init must run before addNotification or cancel. The integer code identifies an
 * alarm: scheduling again with the same code resets that alarm, and cancel with the code removes
 * it.
 */
package org.cocos2dx.jgames;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotifyApi {
    private static NotifyApi instance;

    Context context = null;
    String action = null;

    AlarmManager alarmManager = null;


    /**
     * The instance is created lazily on the first call, without synchronization.
     */
    public static NotifyApi getInstance() {
        if (instance == null) {
            instance = new NotifyApi();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;

        // cancel must rebuild an intent with the same action and component. PendingIntent matching
        // uses these plus the request code and ignores extras.
        action = this.context.getPackageName() + ".com.jackpotgames.notification";

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void addNotification(int code, String title, String desc, long after_msecond) {
        final Intent intent = new Intent(context, LocalAlertReceiver.class);
        intent.setAction(action);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);

        final PendingIntent pi = PendingIntent.getBroadcast(context, code, intent, 0);

        // after_msecond is relative to wall-clock time, so 3600000 fires one hour after the call.
        // On M and later, setExactAndAllowWhileIdle lets the alarm fire during Doze, and
        // RTC_WAKEUP wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + after_msecond, pi);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + after_msecond, pi);
        }
    }

    public void cancel(int code) {
        final Intent intent = new Intent(context, LocalAlertReceiver.class);
        intent.setAction(action);

        // The rebuilt PendingIntent matches the one created in addNotification for the same code,
        // which is what lets AlarmManager find and remove that alarm.
        final PendingIntent pi = PendingIntent.getBroadcast(context, code, intent, 0);
        alarmManager.cancel(pi);
    }
}
