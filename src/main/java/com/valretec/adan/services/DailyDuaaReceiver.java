/*
 * Answers the daily duaa alarm broadcast: when the matching reminder preference is on, it picks a
 * random duaa from the database, strips its markup and posts it as an expandable notification that
 * opens CategoryActivity when tapped. A partial wake lock is taken before any work starts and is
 * released five seconds later by a one-shot Timer, so the device stays awake while the
 * notification is built and posted. The notification uses id 3, so a new duaa replaces the
 * previous one rather than stacking.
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
import com.valretec.adan.activities.CategoryActivity;
import com.valretec.adan.utils.Functions;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DatabaseHelper;

import java.util.Timer;
import java.util.TimerTask;

public class DailyDuaaReceiver extends BroadcastReceiver {
    /**
     * Created again on every broadcast and read only inside onReceive, so no state carries over
     * between alarms.
     */
    private PreferencesHelper preferencesHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("FridayReceiver", "on receive");
        preferencesHelper = new PreferencesHelper(context);
        // With the reminder switched off the broadcast is ignored: no wake lock is taken and
        // nothing is posted.
        if (preferencesHelper.getReminderDailyDuaa()) {
            showDailyDuaaNotificationAlarm(context);
        }
    }

    public void showDailyDuaaNotificationAlarm(Context context) {
        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        // ACQUIRE_CAUSES_WAKEUP is combined with a partial lock; the lock has no timeout of its
        // own and is released only by the timer task below.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");
        mWakelock.acquire();
        // Since Android 8.0 a notification needs a channel; on older versions the empty id is
        // accepted because NotificationCompat ignores it there.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Functions.createNotificationChannel(context) : "";

        Intent i = new Intent(context, CategoryActivity.class);

        // The request code comes from the current time truncated to an int, so each alarm gets its
        // own PendingIntent instead of reusing an earlier matching one.
        PendingIntent activity = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Sets a title for the Inbox in expanded layout
        inboxStyle.setBigContentTitle(context.getString(R.string.title_daily_duaa));

        String duaaMessage = getRandomDouaeMessage(context);

        // Each piece from splitTextToLine becomes its own line in the expanded inbox view, while
        // the collapsed view shows the whole text.
        for (String line : Functions.splitTextToLine(duaaMessage)) {
            inboxStyle.addLine(line);
        }

        Notification notification = new NotificationCompat.Builder(context, channelId).setSmallIcon(R.drawable.ic_stat_notif)
                .setContentTitle(context.getString(R.string.title_daily_duaa))
                .setStyle(inboxStyle)
                .setContentText(duaaMessage)
                .setContentIntent(activity)
                .setAutoCancel(true)
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids 0, 1 and 2 are used by the other alarm notifications, so this one never overwrites
        // them.
        manager.notify(3, notification);

        // Five seconds after posting, the timer task releases the wake lock.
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

    private String getRandomDouaeMessage(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // The text comes from a random database row, so two broadcasts can show the same duaa;
        // "[br]" becomes a space so the words on either side stay apart, for example "a[br]b"
        // becomes "a b".
        String content = databaseHelper.getRandomDouae().getContent().replace("[br]", " ");
        // The other tags of GlobalVariables.baliseList are markup that a notification can't show.
        for (String balise : GlobalVariables.baliseList) {
            // String.replace removes every occurrence of the tag, not just the first.
            content = content.replace(balise, "");
        }
        return content;
    }
}
