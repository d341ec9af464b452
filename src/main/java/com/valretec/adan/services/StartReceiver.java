package com.valretec.adan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valretec.adan.utils.PrayAlarm;
import com.valretec.adan.utils.jobs.FunctionJob;

/*
 * Schedules the next prayer alarm and the Friday and daily Quran reminders again
 */
public class StartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("StartReceiver", "onReceive");
        // All three schedules are set again here. This receiver shows no notification itself.
        new PrayAlarm(context).getNextPrayerAlarm();
        FunctionJob.scheduleExactFridayAlarmJob();
        FunctionJob.scheduleExactDailyQuranAlarmJob();
    }
}
