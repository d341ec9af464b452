package com.valretec.adan.utils.jobs;

import com.evernote.android.job.JobRequest;

import java.util.Calendar;

/**
 * Schedules the exact jobs of the app. Each kind has its own tag, and setUpdateCurrent replaces
 * any request of the same tag still pending, so at most one job of each kind waits at a time.
 */
public class FunctionJob {

    public static final String TAG_PRAYER_ALARM = "prayer_alarm_job";
    public static final String TAG_FRIDAY_ALARM = "friday_alarm_job";
    public static final String TAG_DAILY_QURAN_ALARM = "daily_quran_alarm_job";

    // Local hours of the reminders: Friday at 10:00, the daily Quran and duaa at 09:00.
    private static final int FRIDAY_HOUR = 10;
    private static final int DAILY_HOUR = 9;

    /**
     * Schedules the prayer alarm job at the given time. A time already past runs it at once.
     */
    public static void scheduleExactPrayerAlarmJob(Calendar calendar) {
        scheduleExact(TAG_PRAYER_ALARM, calendar);
    }

    /**
     * Schedules the Friday reminder for the next Friday at FRIDAY_HOUR, today if it is Friday
     * before that hour.
     */
    public static void scheduleExactFridayAlarmJob() {
        Calendar calendar = atHourToday(FRIDAY_HOUR);
        // Move forward a day at a time until the time is a Friday still to come.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY || !calendar.after(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        scheduleExact(TAG_FRIDAY_ALARM, calendar);
    }

    /**
     * Schedules the daily Quran reminder for DAILY_HOUR today, or tomorrow once that hour has
     * passed.
     */
    public static void scheduleExactDailyQuranAlarmJob() {
        Calendar calendar = atHourToday(DAILY_HOUR);
        if (!calendar.after(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        scheduleExact(TAG_DAILY_QURAN_ALARM, calendar);
    }

    private static Calendar atHourToday(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static void scheduleExact(String tag, Calendar calendar) {
        // android-job takes a delay from now, which must be positive.
        long delay = Math.max(1, calendar.getTimeInMillis() - System.currentTimeMillis());
        new JobRequest.Builder(tag)
                .setExact(delay)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
