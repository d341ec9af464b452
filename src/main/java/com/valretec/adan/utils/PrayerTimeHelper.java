/*
 * Wraps the prayer-time calculator in one shared, eagerly created instance that is configured
 * through chained setters and then queried for single times. Callers set the date, location,
 * offset, method and format, call calculatePrayerTimes to fill the time list, and then read times
 * as Joda Instants. Every caller gets the same object, so settings left by one caller carry into
 * the next calculation.
 */
package com.valretec.adan.utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;

public class PrayerTimeHelper {
    private double offset;
    private double latitude;
    private double longitude;
    /**
     * One calculator is reused, and calculatePrayerTimes resets its juristic, latitude, method,
     * offsets and format settings each time.
     */
    private PrayTime prayTime = new PrayTime();
    private int method = 6;
    private int timeFormat = 0;
    private Calendar calendar;
    /**
     * This stays null until calculatePrayerTimes runs, so calling a time getter first throws
     * NullPointerException.
     */
    private ArrayList<String> prayerTimesArrayList;

    //Singleton
    private static PrayerTimeHelper prayerTimeHelper = new PrayerTimeHelper();

    private PrayerTimeHelper() {

    }

    /**
     * Only hour and minute are parsed, in UTC, where Joda reads an Instant's fields, so the
     * Instant lies on 1970-01-01; compare times of day, not dates. Text that does not match
     * "HH:mm" throws IllegalArgumentException.
     */
    private Instant getInstantFromString(String time) {
        return Instant.parse(time, DateTimeFormat.forPattern("HH:mm").withZoneUTC());
    }

    public static PrayerTimeHelper getInstance() {
        return PrayerTimeHelper.prayerTimeHelper;
    }

    /**
     * Passed as the time-zone argument of getPrayerTimes, the same slot that PrayAlarm fills with
     * hours.
     */
    public PrayerTimeHelper setOffset(double offset) {
        this.offset = offset;
        return this;
    }

    public PrayerTimeHelper setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }

    public PrayerTimeHelper setMethod(int method) {
        this.method = method;
        return this;
    }

    /**
     * @param year  int
     * @param month int : Starting at 1.
     * @param day   int
     * @return PrayerTimeHelper
     */
    public PrayerTimeHelper setDate(int year, int month, int day) {
        // A fresh Calendar keeps the current time of day; only year, month and day are replaced.
        // The calendar must be set before calculatePrayerTimes is called.
        calendar = Calendar.getInstance();
        //We substract 1 from month because Java start index Month at 0
        calendar.set(year, month - 1, day);
        return this;
    }

    /**
     * Always uses Shafii Asr, no high-latitude adjustment and zero offsets in all seven slots, so
     * the user's per-prayer offsets are not applied here.
     */
    public PrayerTimeHelper calculatePrayerTimes() {
        prayTime.setAsrJuristic(prayTime.getShafii()); // Shafii (standard)
        prayTime.setAdjustHighLats(prayTime.getNone()); // none
        prayTime.setCalcMethod(method);


        int fajr = 0;
        int sunrise = 0;
        int dohr = 0;
        int asr = 0;
        int sunset = 0;
        int maghrib = 0;
        int ichae = 0;


        int[] times = new int[]{fajr, sunrise, dohr, asr, sunset, maghrib, ichae};
        prayTime.tune(times);
        prayTime.setTimeFormat(timeFormat);

        prayerTimesArrayList = prayTime.getPrayerTimes(calendar, latitude, longitude, offset);
        Debug.e(PrayerTimeHelper.class.getCanonicalName(), "prayerTimesArrayList : " + prayerTimesArrayList.toString());
        prayTime.getMidNight();

        return this;
    }


    public PrayerTimeHelper setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
        return this;
    }

    public Instant getFajrTime() {
        return getInstantFromString(prayerTimesArrayList.get(0));
    }

    public Instant getChorouqTime() {
        return getInstantFromString(prayerTimesArrayList.get(1));
    }

    public Instant getDohrTime() {
        return getInstantFromString(prayerTimesArrayList.get(2));
    }

    public Instant getAsrTime() {
        return getInstantFromString(prayerTimesArrayList.get(3));
    }

    /**
     * Reads slot 5 and skips slot 4, the sunset slot, which has no getter.
     */
    public Instant getMaghribTime() {
        return getInstantFromString(prayerTimesArrayList.get(5));
    }

    public Instant getIshaTime() {
        return getInstantFromString(prayerTimesArrayList.get(6));
    }

    /**
     * Uses the 12-hour HOUR field without zero padding, so 14:05 gives "2:5".
     */
    private String getDateTest(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, minutes);
        return "" + calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE);

    }


}
