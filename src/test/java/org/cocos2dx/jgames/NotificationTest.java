/*
 * Checks the local-notification path on a freshly started game. AwsPlugin turns a JSON array into
 * alarms and cancels them by id. LocalAlertReceiver posts the alarm's title and text as a
 * notification only when the app's process is not in front.
 */
package org.cocos2dx.jgames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.RunningGame;
import org.cocos2dx.plugin.AwsPlugin;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationTest extends RunningGame {

    @Test
    public void notificationsAreScheduledAndCancelledSkippingBadEntries() {
        AwsPlugin aws = load(AwsPlugin.class);
        // Taken before scheduling, so each trigger time can be compared with a one-second slack.
        long now = System.currentTimeMillis();
        aws.addNotifications("[{\"id\":1,\"title\":\"Bonus\",\"desc\":\"Ready\",\"delay\":60000},"
                + "{\"id\":2,\"title\":\"no delay\"},{\"id\":3,\"title\":\"Spin\",\"desc\":\"Free\",\"delay\":3600000}]");
        List<ScheduledAlarm> alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Entry 2 has no delay and is skipped, so entries 1 and 3 give two alarms.
        assertEquals(2, alarms.size());

        // The non-numeric "x" is passed over while id 1 is cancelled, which leaves only id 3.
        aws.cancelNotifications("[1, \"x\"]");
        alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The alarm's PendingIntent carries the intent LocalAlertReceiver gets later, with the
        // title as an extra.
        Intent alert = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals("Spin", alert.getStringExtra("title"));
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        // The delay is added to the current time, so 3600000 ms gives now + 3600000.
        assertEquals(now + 3600000, alarms.get(0).getTriggerAtMs(), 1000);
    }

    @Test
    public void alertIsShownOnlyWhenTheAppIsNotInFront() {
        // Gives ActivityManager a single process for this package; its importance decides whether
        // the alert is shown.
        ActivityManager.RunningAppProcessInfo app =
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(app));
        Intent alert = new Intent().putExtra("title", "Bonus").putExtra("desc", "Your bonus is ready");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        // With the process at IMPORTANCE_FOREGROUND, nothing is posted.
        new LocalAlertReceiver().onReceive(activity, alert);
        assertEquals(0, shadowOf(manager).size());

        // At IMPORTANCE_CACHED the app counts as not in front, so the same alert now posts one
        // notification.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        new LocalAlertReceiver().onReceive(activity, alert);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bonus", shadowOf(shown).getContentTitle());
        assertEquals("Your bonus is ready", shadowOf(shown).getContentText());
    }
}
