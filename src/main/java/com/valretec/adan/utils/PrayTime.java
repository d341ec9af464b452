package com.valretec.adan.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Astronomical prayer-time calculation for one day and place.
 * <p>
 * The sun's declination and the equation of time come from the Julian date; Dhuhr is solar noon,
 * the other times are solar noon minus or plus the hour angle at which the sun reaches a given
 * angle below the horizon (twilight angles, 0.833 degrees for sunrise and sunset) or the altitude
 * at which a shadow equals its object's length plus the noon shadow (Asr, times 1 or 2).
 * <p>
 * getPrayerTimes returns seven times in the order Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib,
 * Isha, in the time format set with setTimeFormat.
 */
public class PrayTime {

    // Calculation methods, the numbers the settings lists and City.method use: 0 Jafari, 1 Karachi,
    // 2 ISNA, 3 MWL, 4 Makkah, 5 Egypt, 6 Custom, 7 Tehran (rows of METHOD_PARAMS).
    private static final int JAFARI = 0;
    private static final int MWL = 3;
    private static final int TEHRAN = 7;

    // Asr rules: the shadow factor is the rule number plus one.
    private static final int SHAFII = 0;
    private static final int HANAFI = 1;

    // High-latitude rules.
    private static final int NONE = 0;
    private static final int MID_NIGHT = 1;
    private static final int ONE_SEVENTH = 2;
    private static final int ANGLE_BASED = 3;

    // Time formats.
    private static final int TIME_24 = 0;
    private static final int TIME_12 = 1;
    private static final int TIME_12_NO_SUFFIX = 2;
    private static final int FLOATING = 3;

    /**
     * Per method: Fajr angle, Maghrib is minutes (0) or an angle (1), Maghrib value, Isha is
     * minutes after Maghrib (0) or an angle (1), Isha value.
     */
    private static final double[][] METHOD_PARAMS = {
            {16, 1, 4, 1, 14},      // Jafari
            {18, 0, 0, 1, 18},      // Karachi
            {15, 0, 0, 1, 15},      // ISNA
            {18, 0, 0, 1, 17},      // MWL
            {18.5, 0, 0, 0, 90},    // Makkah (Umm al-Qura)
            {19.5, 0, 0, 1, 17.5},  // Egypt
            {18, 0, 0, 1, 17},      // Custom: no caller sets angles, so those of MWL
            {17.7, 1, 4.5, 1, 14},  // Tehran
    };

    private static final double SUNRISE_ANGLE = 0.833;

    private int calcMethod = MWL;
    private int asrJuristic = SHAFII;
    private int adjustHighLats = NONE;
    private int timeFormat = TIME_24;
    private int[] offsets = new int[7];

    // Times of the last getPrayerTimes call, in hours, for getMidNight.
    private double[] lastTimes;

    public void setCalcMethod(int calcMethod) {
        if (calcMethod >= JAFARI && calcMethod <= TEHRAN) {
            this.calcMethod = calcMethod;
        }
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic == HANAFI ? HANAFI : SHAFII;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Minutes added to each of the seven times, in the order getPrayerTimes returns them.
     */
    public void tune(int[] minutes) {
        offsets = new int[7];
        for (int i = 0; i < minutes.length && i < offsets.length; i++) {
            offsets[i] = minutes[i];
        }
    }

    public int getShafii() {
        return SHAFII;
    }

    public int getNone() {
        return NONE;
    }

    /**
     * The middle of the night after the last computed day (halfway from sunset to the next
     * sunrise), in the current time format; empty before any getPrayerTimes call.
     */
    public String getMidNight() {
        if (lastTimes == null) {
            return "";
        }
        double night = 24 - (lastTimes[4] - lastTimes[1]);
        return formatTime(lastTimes[4] + night / 2);
    }

    /**
     * Prayer times of the calendar's date at the given place. timeZone is in hours east of UTC,
     * DST included.
     */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
        double julianDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH)) - longitude / (15 * 24.0);

        // First guesses, refined twice with the sun's position at each time.
        double[] times = {5, 6, 12, 13, 18, 18, 18};
        for (int i = 0; i < 2; i++) {
            times = computeTimes(times, julianDate, latitude);
        }

        double[] params = METHOD_PARAMS[calcMethod];
        for (int i = 0; i < times.length; i++) {
            times[i] += timeZone - longitude / 15;
        }
        if (params[1] == 0) {
            times[5] = times[4] + params[2] / 60;
        }
        if (params[3] == 0) {
            times[6] = times[5] + params[4] / 60;
        }
        adjustHighLatitudes(times, params);

        for (int i = 0; i < times.length; i++) {
            times[i] += offsets[i] / 60.0;
        }
        lastTimes = times;

        ArrayList<String> result = new ArrayList<>();
        for (double time : times) {
            result.add(formatTime(time));
        }
        return result;
    }

    /**
     * Times in hours of local mean solar time (solar noon near 12) for the day beginning at
     * julianDate, each computed with the sun's position at its own estimate.
     */
    private double[] computeTimes(double[] estimates, double julianDate, double latitude) {
        double[] params = METHOD_PARAMS[calcMethod];
        double[] times = new double[7];
        times[0] = noon(julianDate, estimates[0]) - hourAngle(params[0], dayFraction(estimates[0]) + julianDate, latitude);
        times[1] = noon(julianDate, estimates[1]) - hourAngle(SUNRISE_ANGLE, dayFraction(estimates[1]) + julianDate, latitude);
        times[2] = noon(julianDate, estimates[2]);
        times[3] = noon(julianDate, estimates[3]) + asrHourAngle(asrJuristic + 1, dayFraction(estimates[3]) + julianDate, latitude);
        times[4] = noon(julianDate, estimates[4]) + hourAngle(SUNRISE_ANGLE, dayFraction(estimates[4]) + julianDate, latitude);
        times[5] = noon(julianDate, estimates[5]) + hourAngle(params[1] == 1 ? params[2] : SUNRISE_ANGLE, dayFraction(estimates[5]) + julianDate, latitude);
        times[6] = noon(julianDate, estimates[6]) + hourAngle(params[4], dayFraction(estimates[6]) + julianDate, latitude);
        return times;
    }

    private double dayFraction(double hours) {
        return (Double.isNaN(hours) ? 12 : hours) / 24;
    }

    /**
     * Solar noon in local mean solar time: 12 minus the equation of time at the given estimate.
     */
    private double noon(double julianDate, double estimate) {
        return fixHour(12 - sunPosition(julianDate + dayFraction(estimate))[1]);
    }

    /**
     * Hours between solar noon and the moment the sun is angle degrees below the horizon; NaN
     * when it never gets there that day.
     */
    private double hourAngle(double angle, double julianDate, double latitude) {
        double declination = sunPosition(julianDate)[0];
        double cos = (-dsin(angle) - dsin(latitude) * dsin(declination))
                / (dcos(latitude) * dcos(declination));
        return darccos(cos) / 15;
    }

    /**
     * Hours between solar noon and Asr: the sun's altitude where a shadow is factor times its
     * object plus the noon shadow, altitude = arccot(factor + tan|latitude - declination|).
     */
    private double asrHourAngle(int factor, double julianDate, double latitude) {
        double declination = sunPosition(julianDate)[0];
        double altitude = Math.toDegrees(Math.atan(1 / (factor + dtan(Math.abs(latitude - declination)))));
        return hourAngle(-altitude, julianDate, latitude);
    }

    /**
     * The sun's declination (degrees) and the equation of time (hours) at a Julian date, from the
     * low-precision formulas of the Astronomical Almanac.
     */
    private double[] sunPosition(double julianDate) {
        double d = julianDate - 2451545.0;
        double meanAnomaly = fixAngle(357.529 + 0.98560028 * d);
        double meanLongitude = fixAngle(280.459 + 0.98564736 * d);
        double eclipticLongitude = fixAngle(meanLongitude + 1.915 * dsin(meanAnomaly) + 0.020 * dsin(2 * meanAnomaly));
        double obliquity = 23.439 - 0.00000036 * d;

        double declination = Math.toDegrees(Math.asin(dsin(obliquity) * dsin(eclipticLongitude)));
        double rightAscension = fixHour(Math.toDegrees(Math.atan2(dcos(obliquity) * dsin(eclipticLongitude), dcos(eclipticLongitude))) / 15);
        double equationOfTime = meanLongitude / 15 - rightAscension;
        // Brings the difference of two angles near 0/360 back to a few minutes.
        equationOfTime -= 24 * Math.round(equationOfTime / 24);
        return new double[]{declination, equationOfTime};
    }

    /**
     * Julian date at 0h UT of a Gregorian date (month 1 to 12).
     */
    private double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * Under a high-latitude rule, Fajr may start no earlier than a portion of the night before
     * sunrise, and Isha (and an angle-based Maghrib) no later than a portion after sunset. With no
     * rule, a time the sun never reaches falls back to solar midnight, the moment it is lowest, so
     * every time stays a readable clock time.
     */
    private void adjustHighLatitudes(double[] times, double[] params) {
        double night = 24 - (times[4] - times[1]);
        if (adjustHighLats != NONE && !Double.isNaN(night)) {
            double fajrLimit = nightPortion(params[0]) * night;
            if (Double.isNaN(times[0]) || times[1] - times[0] > fajrLimit) {
                times[0] = times[1] - fajrLimit;
            }
            double maghribLimit = nightPortion(params[2]) * night;
            if (params[1] == 1 && (Double.isNaN(times[5]) || times[5] - times[4] > maghribLimit)) {
                times[5] = times[4] + maghribLimit;
            }
            double ishaLimit = nightPortion(params[4]) * night;
            if (params[3] == 1 && (Double.isNaN(times[6]) || times[6] - times[4] > ishaLimit)) {
                times[6] = times[4] + ishaLimit;
            }
        }
        for (int i = 0; i < times.length; i++) {
            if (Double.isNaN(times[i])) {
                times[i] = times[2] + 12;
            }
        }
    }

    private double nightPortion(double angle) {
        switch (adjustHighLats) {
            case ANGLE_BASED:
                return angle / 60;
            case ONE_SEVENTH:
                return 1.0 / 7;
            case MID_NIGHT:
            default:
                return 1.0 / 2;
        }
    }

    /**
     * Formats hours as the time format asks: "HH:mm", "h:mm am", "h:mm" (12-hour without suffix)
     * or the hours themselves. Rounded to the nearest minute.
     */
    private String formatTime(double time) {
        time = fixHour(time + 0.5 / 60);
        if (timeFormat == FLOATING) {
            return String.format(Locale.US, "%.4f", time - 0.5 / 60);
        }
        int hours = (int) Math.floor(time);
        int minutes = (int) Math.floor((time - hours) * 60);
        switch (timeFormat) {
            case TIME_12:
                return String.format(Locale.US, "%d:%02d %s", (hours + 11) % 12 + 1, minutes, hours < 12 ? "am" : "pm");
            case TIME_12_NO_SUFFIX:
                return String.format(Locale.US, "%d:%02d", (hours + 11) % 12 + 1, minutes);
            case TIME_24:
            default:
                return String.format(Locale.US, "%02d:%02d", hours, minutes);
        }
    }

    private static double fixAngle(double angle) {
        angle = angle - 360 * Math.floor(angle / 360);
        return angle < 0 ? angle + 360 : angle;
    }

    private static double fixHour(double hours) {
        hours = hours - 24 * Math.floor(hours / 24);
        return hours < 0 ? hours + 24 : hours;
    }

    private static double dsin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double dcos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double dtan(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }

    private static double darccos(double x) {
        return Math.toDegrees(Math.acos(x));
    }
}
