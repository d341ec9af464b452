/*
 * Handles a fired prayer alarm in the background: it reads from preferences which prayer is next
 * and which alarm mode is set, and if that prayer's alarm is enabled it posts a notification and,
 * in one mode, also opens a full-screen dialog. Whatever branch is taken, it then asks PrayAlarm
 * to schedule the following alarm, so the chain of alarms continues even when nothing was shown.
 * Work arrives through enqueueWork, which MyReceiver calls, and onHandleWork runs on
 * JobIntentService's worker thread. The base context is wrapped by LocaleHelper, so every
 * getString call here resolves through that wrapped context.
 */
package com.valretec.adan.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.valretec.adan.R;
import com.valretec.adan.activities.SplashActivity;
import com.valretec.adan.dialogs.AdhanAlertDialogActivity;
import com.valretec.adan.utils.Debug;
import com.valretec.adan.utils.Functions;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PrayAlarm;
import com.valretec.adan.utils.PreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

public class PrayerAlarmJobService extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService requires every enqueue for one service class to use the same job id, so
        // 1000 must not change between calls.
        enqueueWork(context, PrayerAlarmJobService.class, 1000, work);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before the service uses any resources, so the notification and dialog
        // texts come from the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void openAlarmDialog(String title) {
        Intent intent = new Intent(getApplicationContext(), AdhanAlertDialogActivity.class);
        // NEW_TASK is needed because the activity is started from a service context rather than
        // from another activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The dialog receives the same text that the notification shows.
        intent.putExtra("title", title);
        startActivity(intent);
    }

    public void showNotificationAlarm(String message) {
        PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // A partial lock that also causes a wakeup; it has no timeout and is released only by the
        // timer task below.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");
        mWakelock.acquire();

        Intent intent = new Intent(this, SplashActivity.class);
        // The request code is the current time cast to int, so each alarm gets a distinct
        // PendingIntent that opens SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                0);

        // A channel is needed from Android 8.0 on; below that the empty id is ignored.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Functions.createNotificationChannel(this) : "";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.ic_stat_notif);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 means each prayer alarm replaces the previous one, while the reminder notifications
        // (ids 1 to 3) are left alone.
        mManager.notify(0, builder.build());

        // The wake lock is held for five seconds after posting.
        java.util.Timer timer = new java.util.Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        mWakelock.release();
                        // Ends the timer's thread once its only task has run.
                        timer.cancel();
                    }
                },
                5000);
    }

    // Will be called asynchronously by Android
    // This is an intent service so will stop when onHandleWork finishes
    public PrayerAlarmJobService() {
        super();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Debug.e("PrayerAlarmJobService", "onHandleWork");
        PreferencesHelper preferencesHelper = new PreferencesHelper(getApplicationContext());
        // Values 0 to 4 stand for Fajr, Dohr, Asr, Maghreb and Ichae; any other value shows
        // nothing but still reschedules.
        int nextAlarmPrayer = preferencesHelper.getNextAlarmPrayer();
        // A mode other than "0" or "1" reaches the inner default branch, so an enabled prayer is
        // still silent.
        String alarmMode = preferencesHelper.getAlarmMode();

        // alarm mode "0" shows a notification only, "1" also opens the adhan dialog
        switch (nextAlarmPrayer) {
            case 0: // Fajr
                // A disabled prayer skips both outputs, but control still reaches the rescheduling
                // call after the switch.
                if (preferencesHelper.isAlarmFajrEnable()) {
                    switch (alarmMode) {
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_fajr));
                            break;

                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_fajr));
                            // The notification is posted before the dialog opens, so the
                            // notification is already shown when the dialog starts.
                            openAlarmDialog(getString(R.string.message_alarm_fajr));

                            break;

                        default:
                            break;
                    }
                }
                break;

            case 1: // Dohr
                if (preferencesHelper.isAlarmDohrEnable()) {
                    switch (alarmMode) {
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_dohr));
                            break;

                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_dohr));
                            openAlarmDialog(getString(R.string.message_alarm_dohr));

                            break;

                        default:
                            break;
                    }
                }
                break;

            case 2: // Asr
                if (preferencesHelper.isAlarmAsrEnable()) {
                    switch (alarmMode) {
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_asr));
                            break;

                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_asr));
                            openAlarmDialog(getString(R.string.message_alarm_asr));

                            break;

                        default:
                            break;
                    }
                }
                break;
            case 3: // Maghreb
                if (preferencesHelper.isAlarmMaghrebEnable()) {
                    switch (alarmMode) {
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_maghrib));
                            break;

                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_maghrib));
                            openAlarmDialog(getString(R.string.message_alarm_maghrib));

                            break;

                        default:
                            break;
                    }
                }
                break;
            case 4: // Ichae
                if (preferencesHelper.isAlarmIchaeEnable()) {
                    switch (alarmMode) {
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_ichae));
                            break;

                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_ichae));
                            openAlarmDialog(getString(R.string.message_alarm_ichae));

                            break;

                        default:
                            break;
                    }
                }

                break;

            default:
                break;
        }

        // This runs after every branch, including the silent ones; without it no later alarm would
        // be set from here.
        new PrayAlarm(getApplicationContext()).getNextPrayerAlarm();
        // Schedules nothing further itself; the next alarm depends entirely on the call above.
        stopSelf();
    }
}
