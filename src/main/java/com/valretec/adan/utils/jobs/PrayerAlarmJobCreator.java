package com.valretec.adan.utils.jobs;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.valretec.adan.services.DailyDuaaReceiver;
import com.valretec.adan.services.DailyQuranReceiver;
import com.valretec.adan.services.FridayReceiver;
import com.valretec.adan.services.PrayerAlarmJobService;

/**
 * Creates the job that runs for each tag FunctionJob schedules. An unknown tag gives null, which
 * android-job treats as no job.
 */
public class PrayerAlarmJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case FunctionJob.TAG_PRAYER_ALARM:
                return new PrayerAlarmJob();
            case FunctionJob.TAG_FRIDAY_ALARM:
                return new FridayAlarmJob();
            case FunctionJob.TAG_DAILY_QURAN_ALARM:
                return new DailyQuranAlarmJob();
            default:
                return null;
        }
    }

    /**
     * Hands the alarm to PrayerAlarmJobService, which notifies for the stored prayer and
     * schedules the next one.
     */
    static class PrayerAlarmJob extends Job {
        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            PrayerAlarmJobService.enqueueWork(getContext(), new Intent());
            return Result.SUCCESS;
        }
    }

    /**
     * Delivers the Friday reminder, then schedules the next Friday.
     */
    static class FridayAlarmJob extends Job {
        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            Context context = getContext();
            context.sendBroadcast(new Intent(context, FridayReceiver.class));
            FunctionJob.scheduleExactFridayAlarmJob();
            return Result.SUCCESS;
        }
    }

    /**
     * Delivers the daily Quran and the daily duaa reminders, then schedules the next day. Each
     * receiver checks its own switch.
     */
    static class DailyQuranAlarmJob extends Job {
        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            Context context = getContext();
            context.sendBroadcast(new Intent(context, DailyQuranReceiver.class));
            context.sendBroadcast(new Intent(context, DailyDuaaReceiver.class));
            FunctionJob.scheduleExactDailyQuranAlarmJob();
            return Result.SUCCESS;
        }
    }
}
