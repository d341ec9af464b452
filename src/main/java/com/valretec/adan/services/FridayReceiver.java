/*
 * Answers the Friday reminder broadcast: when the Jumma reminder preference is on, it posts a
 * fixed message as an expandable notification titled with the app name. Tapping the notification
 * opens QuranActivity with a flag extra that marks the launch as coming from a notification. The
 * flow matches the daily Quran reminder: a partial wake lock is taken first and released by a
 * one-shot Timer five seconds after posting, and sound and vibration defaults are added to the
 * built notification.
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

public class FridayReceiver extends BroadcastReceiver {
    /**
     * Set anew on every broadcast and used only in onReceive.
     */
    private PreferencesHelper preferencesHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("FridayReceiver", "on receive");
        preferencesHelper = new PreferencesHelper(context);
        // With the Jumma reminder off, the broadcast is ignored entirely.
        if (preferencesHelper.getReminderJumma()) {
            showJummaNotificationAlarm(context, context.getString(R.string.message_jumma_quran));
        }
    }

    public void showJummaNotificationAlarm(Context context, String message) {
        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");
        mWakelock.acquire();
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Functions.createNotificationChannel(context) : "";

        Intent i = new Intent(context, QuranActivity.class);
        // Only QuranActivity can act on this extra; it tells that activity the launch came from
        // this notification.
        i.putExtra("from_notification", true);

        // The request code comes from the clock, so each Friday notification gets its own
        // PendingIntent.
        PendingIntent activity = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Sets a title for the Inbox in expanded layout
        inboxStyle.setBigContentTitle(context.getString(R.string.app_name));

        for (String line : Functions.splitTextToLine(message)) {
            inboxStyle.addLine(line);
        }

        Notification notification = new NotificationCompat.Builder(context, channelId).setSmallIcon(R.drawable.ic_stat_notif)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(inboxStyle)
                .setContentText(message)
                .setContentIntent(activity)
                .setAutoCancel(true)
                .build();

        // OR keeps the builder's flags and adds auto-cancel to the built notification.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        // Sound and vibration defaults apply before Android 8.0; later versions take them from the
        // channel.
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is reused each week, so an unread Friday notification is replaced by the next one
        // rather than stacking.
        manager.notify(1, notification);

        // Five seconds after posting, the wake lock is released by this task.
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
