/*
 * Answers the daily Quran reminder broadcast: when the matching preference is on, it posts a fixed
 * reminder message as an expandable notification that opens QuranActivity when tapped. Before
 * building the notification it takes a partial wake lock, and a one-shot Timer releases that lock
 * five seconds after posting. Sound and vibration defaults are added to the built notification,
 * and id 2 makes each new reminder replace the previous one.
 */
package com.valretec.adan.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valretec.adan.R;
import com.valretec.adan.activities.QuranActivity;
import com.valretec.adan.utils.Functions;
import com.valretec.adan.utils.PreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

public class DailyQuranReceiver extends BroadcastReceiver {
    /**
     * Recreated on each broadcast; it is only read inside onReceive.
     */
    private PreferencesHelper preferencesHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("FridayReceiver", "on receive");
        preferencesHelper = new PreferencesHelper(context);
        // If the reminder is off, the broadcast does nothing at all: no wake lock and no
        // notification.
        if (preferencesHelper.getReminderDailyQuran()) {
            showDailyQuranNotificationAlarm(context, context.getString(R.string.message_daily_quran));
        }
    }

    public void showDailyQuranNotificationAlarm(Context context, String message) {
        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");
        mWakelock.acquire();
        // A channel is created only on Android 8.0 and later; below that the empty id is ignored
        // by NotificationCompat.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Functions.createNotificationChannel(context) : "";

        Intent i = new Intent(context, QuranActivity.class);

        // A time-based request code makes each tap target a separate PendingIntent.
        PendingIntent activity = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Sets a title for the Inbox in expanded layout
        inboxStyle.setBigContentTitle(context.getString(R.string.title_daily_quran));

        // The message is split into lines for the expanded view, and the full text is still used
        // as the collapsed content.
        for (String line : Functions.splitTextToLine(message)) {
            inboxStyle.addLine(line);
        }

        Notification notification = new NotificationCompat.Builder(context, channelId).setSmallIcon(R.drawable.ic_stat_notif)
                .setContentTitle(context.getString(R.string.title_daily_quran))
                .setStyle(inboxStyle)
                .setContentText(message)
                .setContentIntent(activity)
                .setAutoCancel(true)
                .build();

        // OR-ing keeps every flag the builder already set and adds auto-cancel on the built
        // object.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        // These legacy defaults take effect on versions before 8.0; from 8.0 the channel's own
        // settings decide sound and vibration.
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 keeps this notification apart from the prayer alarm (0), the Friday reminder (1)
        // and the daily duaa (3).
        manager.notify(2, notification);

        // The lock is released five seconds after posting, by the timer task.
        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
                // Ends the timer's thread once its only task has run.
                timer.cancel();
            }
        }, 5000);
    }
}
