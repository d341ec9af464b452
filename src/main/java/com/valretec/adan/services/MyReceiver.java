/*
 * Passes every broadcast it receives, whatever that broadcast's intent holds, to
 * PrayerAlarmJobService as a new empty work item.
 */
package com.valretec.adan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MyReceiver", "on receive");
        // The incoming intent is not forwarded; the service reads everything it needs from
        // preferences.
        PrayerAlarmJobService.enqueueWork(context, new Intent());
    }
}
