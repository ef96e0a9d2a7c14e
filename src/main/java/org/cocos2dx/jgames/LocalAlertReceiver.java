/*
 * Turns alarm broadcasts scheduled by NotifyApi into system notifications built from the "title"
 * and "desc" extras. Nothing is shown while the app's process is in the foreground. Each
 * notification opens the package's launch activity and is auto-cancelled on tap. On Android O and
 * later the channel is registered before posting.
 */
package org.cocos2dx.jgames;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class LocalAlertReceiver extends BroadcastReceiver {

    private final static String PUSH_CHANNEL_ID = "20180302"; // 消息渠道ID,保证唯一即可
    private final static String PUSH_CHANNEL_NAME = "jackpotgames"; //消息渠道名称,保证唯一即可
    /**
     * Used as the notification id and advanced after each post, so alerts do not replace one
     * another. Being static, it restarts at 0 in a new process, so a new alert can replace an
     * older one that is still showing.
     */
    private static int notify_id;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String title = intent.getStringExtra("title");
        final String desc = intent.getStringExtra("desc");

        Log.e("AWSAPI", "local ntoify received ");

        showNotification(context, title, desc);
    }

    private static void showNotification(Context context, String title, String desc) {
        // In the foreground the alert is dropped entirely, not deferred.
        boolean isTop = DeviceHelper.isTopActivity(context);
        if (isTop) {
            return;
        }

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Every notification uses request code 0 and the same launch intent, so they all share one
        // PendingIntent.
        PendingIntent pit = PendingIntent.getActivity(context, 0, launchIntent, 0);
        // The icon is looked up by name, and getResID returns 0 if the resource does not exist.
        int icon = ResUtils.getResID(context, "mipmap", "uwin_icon");
        Notification notification = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentIntent(pit)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(desc)
                .build();


        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a notification is only shown on a registered channel. Creating an
            // existing channel again leaves the existing one in place, so calling this on every
            // alert is harmless.
            NotificationChannel channel = NotificationChannelFactory.create(
                    PUSH_CHANNEL_ID,
                    PUSH_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);

            if (null != manager) {
                manager.createNotificationChannel(channel);
            }
        }

        // Post-increment uses the current value first: the first alert gets id 0, the next gets id
        // 1.
        manager.notify(notify_id++, notification);
    }
}
