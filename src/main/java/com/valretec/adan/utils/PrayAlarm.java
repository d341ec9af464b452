/*
 * Works out which of today's alarm-bearing prayers comes next and passes its time to FunctionJob,
 * falling back to the first prayer one day ahead once today's have passed. getNextPrayerAlarm
 * loads the stored city. getPrayersTimes combines it with the user's calculation settings,
 * per-prayer minute offsets and time-zone corrections into time strings and drops the two sun
 * slots. getDateFromTime then turns each string into a Calendar and picks the first one ahead of
 * now, saving its position through PreferencesHelper. Separately, alarmIntent and the two alarm
 * setters build a PendingIntent whose target depends on the stored alarm mode and register it with
 * AlarmManager.
 */
package com.valretec.adan.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.valretec.adan.R;
import com.valretec.adan.dialogs.AdhanAlertDialogActivity;
import com.valretec.adan.models.City;
import com.valretec.adan.models.PrayerTime;
import com.valretec.adan.services.MyReceiver;
import com.valretec.adan.utils.helper.DbHelperPrayer;
import com.valretec.adan.utils.jobs.FunctionJob;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class PrayAlarm {
    Context mContext;
    /**
     * Rebuilt by each getPrayersTimes call; it holds only the entries that can carry an alarm, in
     * the order of the name array.
     */
    ArrayList<PrayerTime> prayerTimeArrayList;
    /**
     * Overwritten from the database in getDefaultLocation; its method, time zone and coordinates
     * feed the calculation.
     */
    private City currentCity = new City();
    private PreferencesHelper preferencesHelper;

    public PrayAlarm(Context context) {
        this.mContext = context;
        preferencesHelper = new PreferencesHelper(mContext);

    }

    /**
     * Mode "0" targets MyReceiver as a broadcast with request code 0 and FLAG_UPDATE_CURRENT, and
     * noUpdate has no effect there. Any other mode, including the stored default "1", targets
     * AdhanAlertDialogActivity with request code 10001. With noUpdate true it uses FLAG_NO_CREATE,
     * which returns null when no matching intent exists yet; with false it uses
     * FLAG_CANCEL_CURRENT, which replaces any earlier one.
     */
    private PendingIntent alarmIntent(boolean noUpdate) {
        if (preferencesHelper.getAlarmMode().equals("0")) {
            Intent intent = new Intent(mContext, MyReceiver.class);
            return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(mContext, AdhanAlertDialogActivity.class);
            int flag;
            if (noUpdate) {
                flag = PendingIntent.FLAG_NO_CREATE;
            } else {
                flag = PendingIntent.FLAG_CANCEL_CURRENT;
            }
            return PendingIntent.getActivity(mContext, 10001, intent, flag);
        }
    }

    /**
     * Cancelling the same PendingIntent first leaves only one alarm pending. API 23 and up uses
     * setExactAndAllowWhileIdle so the alarm still fires in Doze, API 21 and 22 use setAlarmClock,
     * and older versions use set with RTC_WAKEUP.
     */
    private void setUpAlarm(Calendar calendar) {
        //set pending intent
        Log.e("setUpAlarm", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime()));
        PendingIntent pendingIntent = alarmIntent(false);
        AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Debug.e("setUpAlarmTest", "SDK_INT >= M");
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Debug.e("setUpAlarmTest", "SDK_INT >= LOLLIPOP");
            AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
            mAlarmManager.setAlarmClock(ac, pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Same cancel-then-set steps as setUpAlarm, aimed ten seconds from now. The hour and minute
     * writes keep their own values, and the lenient Calendar carries the seconds overflow, so
     * 12:30:55 becomes 12:31:05.
     */
    public void setUpAlarmTest() {
        //set calendar instance
        Calendar calendar = Calendar.getInstance();
        Log.e("setUpAlarmTest now", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime()));
        calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 10);
        Log.e("setUpAlarmTest", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime()));
        //set pending intent
        PendingIntent pendingIntent = alarmIntent(false);
        AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Debug.e("setUpAlarmTest", "SDK_INT >= M");
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Debug.e("setUpAlarmTest", "SDK_INT >= LOLLIPOP");
            AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
            mAlarmManager.setAlarmClock(ac, pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    public void getNextPrayerAlarm() {
        getDefaultLocation();
    }


    /**
     * The city must be loaded before times are computed; an SQLiteException is printed and nothing
     * is scheduled.
     */
    private void getDefaultLocation() {
        try {
            DbHelperPrayer dbHelperPrayer = new DbHelperPrayer(mContext);
            currentCity = dbHelperPrayer.getLocationBD();
            getPrayersTimes();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    private void getPrayersTimes() {
        Date date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 0);

        PrayTime prayers = new PrayTime();
        // With custom settings on, the three stored strings are parsed with Integer.parseInt, so a
        // non-numeric value throws NumberFormatException. Otherwise the city's method is used with
        // Shafii Asr and no high-latitude adjustment.
        if (preferencesHelper.isCustomPrayerSettings()) {
            prayers.setCalcMethod(Integer.parseInt(preferencesHelper.getDefaultOrganizationMethod()));
            prayers.setAsrJuristic(Integer.parseInt(preferencesHelper.getDefaultJuristicMethod()));
            prayers.setAdjustHighLats(Integer.parseInt(preferencesHelper.getDefaultAdjustHighLats()));
        } else {
            prayers.setCalcMethod(currentCity.getMethod());
            prayers.setAsrJuristic(prayers.getShafii());

            prayers.setAdjustHighLats(prayers.getNone());
        }

        prayers.setTimeFormat(Integer.parseInt(preferencesHelper.getDefaultTimeFormat()));


        // Offsets follow the calculator's seven-slot order of fajr, sunrise, dohr, asr, sunset,
        // maghrib and ichae; the two sun slots are never shifted.
        int fajr = preferencesHelper.getOffsetFajr();
        int sunrise = 0;
        int dohr = preferencesHelper.getOffsetDohr();
        int asr = preferencesHelper.getOffsetAsr();
        int sunset = 0;
        int maghrib = preferencesHelper.getOffsetMaghrib();
        int ichae = preferencesHelper.getOffsetIchae();
        int[] times = new int[]{fajr, sunrise, dohr, asr, sunset, maghrib, ichae};

        prayers.tune(times);


        // The current DST offset is added in whole hours by integer division, so 3,600,000 ms adds
        // 1 while 1,800,000 ms adds 0.
        double tZone = currentCity.getTimeZone();
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        Log.e("DST_OFFSET", "" + dstOffset);
        try {
            dstOffset = dstOffset / (60 * 60 * 1000);
            tZone = tZone + dstOffset;
            Log.e("tZone", "" + tZone);
        } catch (ArithmeticException e) {
            e.printStackTrace();
        }

        // The user's DST switch adds a further hour, so with system DST active and the switch on,
        // a zone of 1 becomes 3.
        if (preferencesHelper.isDefaultDstSettings()) {
            tZone = tZone + 1;
        }


        ArrayList<String> timePrayers = prayers.getPrayerTimes(cal, currentCity.getLatitude(), currentCity.getLongitude(), tZone);

        String[] listPrayerName = mContext.getResources().getStringArray(R.array.listPrayersName);
        ArrayList<String> listPrayerNameArrayList = new ArrayList<>();
        Collections.addAll(listPrayerNameArrayList, listPrayerName);

        // The seven flags line up with the seven slots, so the name array must have at most seven
        // entries or get(i) throws.
        ArrayList<Boolean> alarmArrayList = getArrayAlarm();

        prayerTimeArrayList = new ArrayList<>();
        for (int i = 0; i < listPrayerNameArrayList.size(); i++) {

            // Slots 1 and 4 are the sunrise and sunset slots. The list then keeps positions 0 to 4
            // for fajr, dohr, asr, maghrib and ichae, and these are the positions getDateFromTime
            // stores.
            if (i != 1 && i != 4) {
                PrayerTime prayerTime = new PrayerTime(listPrayerNameArrayList.get(i), timePrayers.get(i), alarmArrayList.get(i));
                prayerTimeArrayList.add(prayerTime);
            }


        }
        getDateFromTime(prayerTimeArrayList);
    }

    private ArrayList<Boolean> getArrayAlarm() {
        ArrayList<Boolean> arrayAlarm = new ArrayList<>();
        arrayAlarm.add(preferencesHelper.isAlarmFajrEnable());
        arrayAlarm.add(false);
        arrayAlarm.add(preferencesHelper.isAlarmDohrEnable());
        arrayAlarm.add(preferencesHelper.isAlarmAsrEnable());
        arrayAlarm.add(false);
        arrayAlarm.add(preferencesHelper.isAlarmMaghrebEnable());
        arrayAlarm.add(preferencesHelper.isAlarmIchaeEnable());

        return arrayAlarm;
    }

    /**
     * Times are rebuilt on today's date from hour and minute only. The saved index is the position
     * within the list passed in, and an empty list schedules nothing.
     */
    public void getDateFromTime(ArrayList<PrayerTime> prayerTimeArrayList) {

        Boolean isTomorrowDay = true;
        //Format date and time:
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        //Current Date and Time:
        Date now = new Date();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(now);
        // The one-minute margin treats a prayer due within the next minute as passed: at 12:29:30
        // the cutoff is 12:30:30, so a 12:30 prayer is skipped for the next one.
        currentCalendar.add(Calendar.MINUTE, 1);
        //Prayers Time:
        int iFlag = -1;
        for (PrayerTime prayerTime : prayerTimeArrayList) {
            // The counter advances before parsing, so an entry that fails to parse still uses up
            // its position and later indexes stay aligned with the list.
            iFlag++;
            try {

                Date datePrayerTime = sdf.parse(prayerTime.getPrayerTime());
                Calendar prayerCalendar = Calendar.getInstance();
                prayerCalendar.set(Calendar.MINUTE, datePrayerTime.getMinutes());
                prayerCalendar.set(Calendar.SECOND, 0);


                // Format "2" is read as a clock hour, with AM or PM chosen by position. Entry 0
                // gets AM, entries from 2 onward get PM, so "4:15" at position 2 becomes 16:15, and
                // Dhuhr (1) gets AM at 11 and 12 (12 with AM is noon) and PM from 1 o'clock.
                if (preferencesHelper.getDefaultTimeFormat().equals("2")) {
                    prayerCalendar.set(Calendar.HOUR, datePrayerTime.getHours());
                    if (iFlag > 1 || iFlag == 1 && datePrayerTime.getHours() < 11) {
                        prayerCalendar.set(Calendar.AM_PM, Calendar.PM);
                    } else {
                        prayerCalendar.set(Calendar.AM_PM, Calendar.AM);
                    }

                } else {
                    prayerCalendar.set(Calendar.HOUR_OF_DAY, datePrayerTime.getHours());
                }
                Log.e("prayerCalendar", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(prayerCalendar.getTime()));
                Log.e("currentCalendar", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentCalendar.getTime()));

                // The test is strict and the loop stops at the first match, which relies on the
                // list being in chronological order.
                if (currentCalendar.before(prayerCalendar)) {
                    Log.e("next prayer is ", prayerTime.getPrayerName() + " : " + prayerTime.getPrayerTime());
                    preferencesHelper.setNextAlarmPrayer(iFlag);
                    FunctionJob.scheduleExactPrayerAlarmJob(prayerCalendar);
                    isTomorrowDay = false;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // No prayer left today: schedule the first prayer of tomorrow
        if (isTomorrowDay) {
            int iFlagForTomorrowDay = -1;
            // This loop reuses today's computed strings, so the alarm lands on tomorrow's date at
            // today's time for that entry. It stops at the first entry that parses, normally
            // position 0.
            for (PrayerTime prayerTimeTomorrow : prayerTimeArrayList) {
                iFlagForTomorrowDay++;
                try {

                    Date datePrayerTimeTomorrow = sdf.parse(prayerTimeTomorrow.getPrayerTime());
                    Calendar prayerTomorrowCalendar = Calendar.getInstance();
                    prayerTomorrowCalendar.set(Calendar.MINUTE, datePrayerTimeTomorrow.getMinutes());
                    prayerTomorrowCalendar.set(Calendar.SECOND, 0);
                    // The day is added before the hour is set; the hour and AM/PM logic matches
                    // the loop above.
                    prayerTomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);

                    if (preferencesHelper.getDefaultTimeFormat().equals("2")) {
                        prayerTomorrowCalendar.set(Calendar.HOUR, datePrayerTimeTomorrow.getHours());
                        if (iFlagForTomorrowDay > 1 || iFlagForTomorrowDay == 1 && datePrayerTimeTomorrow.getHours() < 11) {
                            prayerTomorrowCalendar.set(Calendar.AM_PM, Calendar.PM);
                        } else {
                            prayerTomorrowCalendar.set(Calendar.AM_PM, Calendar.AM);
                        }

                    } else {
                        prayerTomorrowCalendar.set(Calendar.HOUR_OF_DAY, datePrayerTimeTomorrow.getHours());
                    }


                    Log.e("next prayer tomorrow is", prayerTimeTomorrow.getPrayerName() + " : " + prayerTimeTomorrow.getPrayerTime());

                    preferencesHelper.setNextAlarmPrayer(iFlagForTomorrowDay);
                    FunctionJob.scheduleExactPrayerAlarmJob(prayerTomorrowCalendar);
                    break;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }


    }

}
