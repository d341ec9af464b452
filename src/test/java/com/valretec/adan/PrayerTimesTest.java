/*
 * Checks PrayTime's arithmetic against hand-worked and derived values, then drives the day screen,
 * month table and prayer settings under Robolectric. Before each test saveCity sets the JVM zone
 * to UTC, makes AsyncTask work run on the calling thread and stores Makkah with zone 3 and method
 * 4; restoreZone puts back the JVM and Joda defaults afterwards. getPrayerTimes returns seven
 * strings in the order Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha, and minutes turns each
 * into minutes after midnight for comparison. chooseCity swaps in another city and zone for the
 * tests that follow the device clock.
 */
package com.valretec.adan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valretec.adan.activities.MonthActivity;
import com.valretec.adan.activities.MosqueActivity;
import com.valretec.adan.activities.PrayerActivity;
import com.valretec.adan.dialogs.OffsetPrayerDialogActivity;
import com.valretec.adan.dialogs.SearchLocationDialog;
import com.valretec.adan.models.City;
import com.valretec.adan.settings.PreferencesPrayerTime;
import com.valretec.adan.settings.PreferencesPrayerTimeOffset;
import com.valretec.adan.utils.ArabicUtilities;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.PrayTime;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DbHelperPrayer;
import com.valretec.adan.utils.helper.LocationHelper;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * PrayTime against times worked out by hand, then the day screen, the month table and the
 * calculation and offset settings for a saved city (Makkah, Umm al-Qura method).
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

    private static final double MAKKAH_LAT = 21.4225;
    private static final double MAKKAH_LNG = 39.8262;

    private TimeZone savedZone;
    private PreferencesHelper preferences;

    @Before
    public void saveCity() {
        // The default zone is saved first so restoreZone can put it back after the UTC override.
        savedZone = TimeZone.getDefault();
        // UTC makes the fixed-date Calendar values in the hand-computation tests independent of
        // the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The day screen's task runs on the calling thread; its result comes through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
        preferences.setFirstTime(false);
        City city = new City();
        city.setId(1);
        city.setName("Makkah");
        city.setCountryName("Saudi Arabia");
        city.setLatitude(MAKKAH_LAT);
        city.setLongitude(MAKKAH_LNG);
        city.setTimeZone(3);
        // Method 4 is the one expectedTimes uses, so the day screen's rows can be compared with a
        // fresh PrayTime.
        city.setMethod(4);
        // Stores the city that the day and month screens then compute for.
        new DbHelperPrayer(RuntimeEnvironment.getApplication()).saveLocationBD(city);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
        // Joda's default is reset too, since chooseCity changes it and the change would otherwise
        // carry into later tests.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(savedZone));
    }

    private static double minutes(String time) {
        // Expects 24-hour H:MM or HH:MM text; "12:22" gives 12 * 60 + 22 = 742.
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static Calendar date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the calendar holds midnight of the date with no time of
        // day left over from now; month is taken 1-based here and shifted for Calendar.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    private static void assertTimes(double[] expected, List<String> actual) {
        for (int i = 0; i < expected.length; i++) {
            // Each time may differ by 1.5 minutes, which covers rounding to whole minutes on top
            // of the rounding in the hand figures.
            assertEquals("time " + i + " of " + actual, expected[i], minutes(actual.get(i)), 1.5);
        }
    }

    /**
     * Makkah, 21 June 2024, MWL, UTC+3, by hand: declination +23.44, equation of time -1.8 min,
     * noon = 12:00 + 3 h - 39.8262 * 4 min + 1.8 min = 12:22.5; cos H = (-sin a - sin lat sin dec)
     * / (cos lat cos dec) gives sunrise/sunset 6 h 43.1, Fajr (18) 8 h 08.5, Isha (17) 8 h 03.3;
     * Asr at altitude arccot(1 + tan 2.02) = 44.02: 3 h 19.8.
     */
    @Test
    public void makkahSummerSolsticeMatchesHandComputation() {
        PrayTime prayTime = new PrayTime();
        // Method 3 is MWL here, whose 18 and 17 degree angles the hand computation uses.
        prayTime.setCalcMethod(3);
        ArrayList<String> times = prayTime.getPrayerTimes(date(2024, 6, 21), MAKKAH_LAT, MAKKAH_LNG, 3);
        // From noon 742.5: minus 488.5 gives Fajr 254.0, minus 403.1 gives sunrise 339.4, plus
        // 199.8 gives Asr 942.3, plus 403.1 gives sunset and Maghrib 1145.6, and plus 483.3 gives
        // Isha 1225.8.
        assertTimes(new double[]{254.0, 339.4, 742.5, 942.3, 1145.6, 1145.6, 1225.8}, times);
    }

    /**
     * London, 21 December 2024, UTC: declination -23.44, equation of time +1.7 min, noon 11:58.8;
     * sunrise 08:04 and sunset 15:53.5 (as the almanac has them), Fajr 05:59.8, Asr 13:37.6,
     * Isha 17:51.2.
     */
    @Test
    public void londonWinterSolsticeMatchesHandComputation() {
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(3);
        ArrayList<String> times = prayTime.getPrayerTimes(date(2024, 12, 21), 51.5074, -0.1278, 0);
        // Zone 0 is passed to match UTC; the values are the hand times in minutes, so sunrise
        // 08:04.1 is 484.1 and Isha 17:51.2 is 1071.2.
        assertTimes(new double[]{359.8, 484.1, 718.8, 817.6, 953.5, 953.5, 1071.2}, times);
    }

    @Test
    public void hanafiAsrIsLaterThanShafii() {
        PrayTime prayTime = new PrayTime();
        String shafii = prayTime.getPrayerTimes(date(2024, 6, 21), MAKKAH_LAT, MAKKAH_LNG, 3).get(3);
        // 1 selects Hanafi Asr; the same PrayTime is reused so only this setting changes between
        // the two calls.
        prayTime.setAsrJuristic(1);
        String hanafi = prayTime.getPrayerTimes(date(2024, 6, 21), MAKKAH_LAT, MAKKAH_LNG, 3).get(3);
        // Shadow twice the object: about 17:02 against 15:42.
        assertTrue(shafii + " / " + hanafi, minutes(hanafi) - minutes(shafii) > 60);
    }

    @Test
    public void tuneShiftsOnlyTheTunedTime() {
        PrayTime prayTime = new PrayTime();
        ArrayList<String> plain = prayTime.getPrayerTimes(date(2024, 6, 21), MAKKAH_LAT, MAKKAH_LNG, 3);
        // Only the seventh entry is non-zero, so only the seventh time, Isha, should move by 10
        // minutes.
        prayTime.tune(new int[]{0, 0, 0, 0, 0, 0, 10});
        ArrayList<String> tuned = prayTime.getPrayerTimes(date(2024, 6, 21), MAKKAH_LAT, MAKKAH_LNG, 3);
        // The first six entries, Fajr to Maghrib, must be unchanged by the Isha tune.
        assertEquals(plain.subList(0, 6), tuned.subList(0, 6));
        assertEquals(10, minutes(tuned.get(6)) - minutes(plain.get(6)), 0);
    }

    @Test
    public void twelveHourFormats() {
        PrayTime prayTime = new PrayTime();
        // Format 2 gives 12-hour times with no suffix, and format 1 adds am or pm.
        prayTime.setTimeFormat(2);
        ArrayList<String> times = prayTime.getPrayerTimes(date(2024, 6, 21), MAKKAH_LAT, MAKKAH_LNG, 3);
        // Maghrib at 1145.6 minutes is 19:05.6, which rounds to 7:06 on the 12-hour clock; Isha at
        // 1225.8 becomes 8:26.
        assertEquals("7:06", times.get(5));
        assertEquals("8:26", times.get(6));
        prayTime.setTimeFormat(1);
        assertEquals("7:06 pm", prayTime.getPrayerTimes(date(2024, 6, 21), MAKKAH_LAT, MAKKAH_LNG, 3).get(5));
    }

    /**
     * Oslo at midsummer has no 18-degree twilight: Fajr is solar midnight with no rule, and 18/60
     * of the night before sunrise with the angle-based one.
     */
    @Test
    public void highLatitudeRuleBoundsFajr() {
        PrayTime prayTime = new PrayTime();
        ArrayList<String> none = prayTime.getPrayerTimes(date(2024, 6, 21), 59.91, 10.75, 2);
        // With no rule, Fajr falls 12 hours after the previous Dhuhr: a Dhuhr of 13:00 (780) would
        // give 780 + 720 - 1440 = 60, which is 01:00, to within a minute.
        assertEquals(minutes(none.get(2)) + 12 * 60 - 24 * 60, minutes(none.get(0)), 1);
        // 3 is the setting that gives the angle-based bound checked below.
        prayTime.setAdjustHighLats(3);
        ArrayList<String> angle = prayTime.getPrayerTimes(date(2024, 6, 21), 59.91, 10.75, 2);
        // Night is what is left of 24 h after sunrise to sunset: sunrise 234 and sunset 1364 would
        // leave 310 minutes, 18/60 of that is 93, so Fajr would be 141, which is 02:21.
        double night = 24 * 60 - (minutes(angle.get(4)) - minutes(angle.get(1)));
        assertEquals(minutes(angle.get(1)) - night * 18 / 60, minutes(angle.get(0)), 1);
    }

    @Test
    public void reshapeJoinsArabicLettersAndKeepsOtherText() {
        // The Arabic word must come back in its shaped presentation form, while the Latin text
        // passes through unchanged.
        assertEquals("\uFEB3\uFEFC\uFEE1", ArabicUtilities.reshape("سلام"));
        assertEquals("lundi 3 juin", ArabicUtilities.reshape("lundi 3 juin"));
    }

    private static void idle() {
        // Runs tasks queued on the main looper, which is where the day screen's result is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(Activity activity, int column) {
        // Idles first so the rows reflect the latest calculation before the adapter is read.
        idle();
        ListView list = activity.findViewById(R.id.list_view_prayer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, and the text of the
            // chosen column is read.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(column)).getText().toString());
        }
        return rows;
    }

    /** The six listed times the day screen should show, dayOffset days from today. */
    private static ArrayList<String> expectedTimes(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // dayOffset is added to today, so 1 gives tomorrow's times, which is what the right arrow
        // shows.
        calendar.add(Calendar.DATE, dayOffset);
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(4);
        ArrayList<String> times = prayTime.getPrayerTimes(calendar, MAKKAH_LAT, MAKKAH_LNG, 3);
        // Drops index 4, sunset, which leaves the six times the screen lists: Fajr, Sunrise,
        // Dhuhr, Asr, Maghrib, Isha.
        times.remove(4);
        return times;
    }

    @Test
    public void dayScreenListsSixPrayersAndNextDayArrowRecomputes() {
        PrayerActivity activity = Robolectric.buildActivity(PrayerActivity.class).setup().get();

        assertEquals(Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"), rows(activity, R.id.tv_prayer_name));
        assertEquals(expectedTimes(0), rows(activity, R.id.tv_prayer_time));
        // The countdown to the next prayer must read in a form like 03h:25m:07s.
        assertTrue(((TextView) activity.findViewById(R.id.tv_next_prayer_rest)).getText().toString().matches("\\d\\dh:\\d\\dm:\\d\\ds"));

        activity.findViewById(R.id.btn_right).performClick();
        assertEquals(expectedTimes(1), rows(activity, R.id.tv_prayer_time));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // After the arrow, the date line shows tomorrow in the default locale's EEEE dd MMM yyyy
        // form.
        assertEquals(new SimpleDateFormat("EEEE dd MMM yyyy", Locale.getDefault()).format(tomorrow.getTime()),
                ((TextView) activity.findViewById(R.id.tv_prayer_normal_date)).getText().toString());
    }

    @Test
    public void customAsrRuleFromSettingsMovesAsrOnDayScreen() {
        // Its custom-settings checkbox is turned on next, so the day screen uses these settings
        // instead of the city's method 4.
        PreferenceActivity settings = Robolectric.buildActivity(PreferencesPrayerTime.class).setup().get();
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.pref_settings_prayer))).setChecked(true);
        Preference juristic = settings.findPreference(settings.getString(R.string.pref_settings_juristic_method));
        // The change listener is called directly with "1", the value picking Hanafi sends, so the
        // summary and the setting the day screen reads both update.
        juristic.getOnPreferenceChangeListener().onPreferenceChange(juristic, "1");
        assertEquals("Hanafi", settings.findPreference(settings.getString(R.string.pref_settings_juristic_method)).getSummary());

        PrayerActivity activity = Robolectric.buildActivity(PrayerActivity.class).setup().get();
        // Custom settings use the default method "3" (MWL) with Hanafi Asr.
        Calendar today = Calendar.getInstance();
        PrayTime prayTime = new PrayTime();
        prayTime.setAsrJuristic(1);
        // Asr is index 3 both in the seven-time list and in the six displayed rows, since only
        // index 4 is removed.
        assertEquals(prayTime.getPrayerTimes(today, MAKKAH_LAT, MAKKAH_LNG, 3).get(3), rows(activity, R.id.tv_prayer_time).get(3));
    }

    @Test
    public void monthTableHasOneRowPerDayAndArrowsChangeMonth() {
        MonthActivity activity = Robolectric.buildActivity(MonthActivity.class).setup().get();
        TableLayout table = activity.findViewById(R.id.table_prayer);
        Calendar month = Calendar.getInstance();
        assertEquals(month.getActualMaximum(Calendar.DATE), table.getChildCount());
        // Row day-1 holds today, and its first cell must use the selected color.
        TextView todayCell = (TextView) ((TableRow) table.getChildAt(month.get(Calendar.DATE) - 1)).getChildAt(0);
        assertEquals(ContextCompat.getColor(activity, R.color.prayer_table_selected_color), todayCell.getCurrentTextColor());

        activity.findViewById(R.id.ib_month_right).performClick();
        month.add(Calendar.MONTH, 1);
        assertEquals(month.getActualMaximum(Calendar.DATE), table.getChildCount());
        activity.findViewById(R.id.ib_month_left).performClick();
        activity.findViewById(R.id.ib_month_left).performClick();
        // Two left clicks from next month land on last month, so the already advanced calendar
        // goes back by 2.
        month.add(Calendar.MONTH, -2);
        assertEquals(month.getActualMaximum(Calendar.DATE), table.getChildCount());
    }

    @Test
    public void offsetSavedFromSettingsMovesThePrayerItNames() {
        PreferenceActivity settings = Robolectric.buildActivity(PreferencesPrayerTimeOffset.class).setup().get();
        Preference dohr = settings.findPreference(settings.getString(R.string.pref_settings_prayer_offset_dohr));
        // The click listener opens the offset dialog for a result, under the shared offset request
        // code.
        dohr.getOnPreferenceClickListener().onPreferenceClick(dohr);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(GlobalVariables.request_code_offset, started.requestCode);
        Intent dialogIntent = started.intent;

        OffsetPrayerDialogActivity dialog = Robolectric.buildActivity(OffsetPrayerDialogActivity.class, dialogIntent).setup().get();
        assertEquals("Dhuhr", ((TextView) dialog.findViewById(R.id.tv_alert_prayer_name)).getText().toString());
        // Five taps on plus take the Dhuhr offset from 0 to 5 minutes.
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(R.id.btn_plus).performClick();
        }
        dialog.findViewById(R.id.popup_btn_validate).performClick();
        assertEquals(5, preferences.getOffsetDohr());
        assertEquals(0, preferences.getOffsetFajr() + preferences.getOffsetAsr());

        // Hands the dialog's own result intent back to the settings screen, which then shows the
        // new offset as the summary.
        shadowOf(settings).receiveResult(dialogIntent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals("5 min", settings.findPreference(settings.getString(R.string.pref_settings_prayer_offset_dohr)).getSummary());

        PrayerActivity activity = Robolectric.buildActivity(PrayerActivity.class).setup().get();
        List<String> shown = rows(activity, R.id.tv_prayer_time);
        ArrayList<String> plain = expectedTimes(0);
        // Dhuhr (row 2) moves by exactly the 5 minutes, while Asr (row 3) keeps its plain time.
        assertEquals(5, minutes(shown.get(2)) - minutes(plain.get(2)), 0);
        assertEquals(plain.get(3), shown.get(3));
    }

    /**
     * Saves a city of Locations.db, as the location search does, with the device in its zone
     * (Joda keeps the zone it first read, so it is told too).
     */
    private static void chooseCity(String countryCode, String name, String zone) {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        DateTimeZone.setDefault(DateTimeZone.forID(zone));
        // Takes the first city the search returns for this country and name; an empty result would
        // end the test with an exception from get(0).
        City city = new LocationHelper(RuntimeEnvironment.getApplication()).findCityByCountry(countryCode, 1, name).get(0);
        new DbHelperPrayer(RuntimeEnvironment.getApplication()).saveLocationBD(city);
    }

    /** The five times in the month table's row for the given day. */
    private static List<String> monthRow(MonthActivity month, int dayOfMonth) {
        TableRow row = (TableRow) ((TableLayout) month.findViewById(R.id.table_prayer)).getChildAt(dayOfMonth - 1);
        List<String> cells = new ArrayList<>();
        // Starts at 1 to skip the first cell, leaving the five times.
        for (int i = 1; i < row.getChildCount(); i++) {
            cells.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return cells;
    }

    /**
     * Today's row equals the day screen, in Cairo and in Tehran (UTC+3:30); six months on, across
     * Cairo's daylight saving change, Dhuhr on the 15th is still near solar noon on that day's
     * clock.
     */
    @Test
    public void monthTableFollowsTheDeviceClockInCairoAndTehran() {
        for (String[] place : new String[][]{{"EG", "Cairo", "Africa/Cairo"}, {"IR", "Tehran", "Asia/Tehran"}}) {
            chooseCity(place[0], place[1], place[2]);
            List<String> day = rows(Robolectric.buildActivity(PrayerActivity.class).setup().get(), R.id.tv_prayer_time);
            day.remove(1); // Sunrise has no column in the month table.

            MonthActivity month = Robolectric.buildActivity(MonthActivity.class).setup().get();
            // Today's five times in the month table must equal the day screen's, with the place
            // name as the failure message.
            assertEquals(place[1], day, monthRow(month, Calendar.getInstance().get(Calendar.DATE)));

            for (int i = 0; i < 6; i++) {
                // Six right clicks move the table six months ahead, matching fifteenth below.
                month.findViewById(R.id.ib_month_right).performClick();
            }
            Calendar fifteenth = Calendar.getInstance();
            fifteenth.add(Calendar.MONTH, 6);
            fifteenth.set(Calendar.DATE, 15);
            double longitude = new DbHelperPrayer(RuntimeEnvironment.getApplication()).getLocationBD().getLongitude();
            // Solar noon on the 15th in minutes is 720, minus 4 minutes per degree east, plus that
            // date's zone offset: a city at 31.25 E in UTC+2 gives 720 - 125 + 120 = 715, which is
            // 11:55.
            double solarNoon = 12 * 60 - longitude * 4 + TimeZone.getDefault().getOffset(fifteenth.getTimeInMillis()) / 60000.0;
            // Index 1 is Dhuhr, since the month row holds Fajr, Dhuhr, Asr, Maghrib, Isha.
            String dhuhr = monthRow(month, 15).get(1);
            // 17 minutes covers the equation of time, so a wrong daylight-saving hour would still
            // fail.
            assertEquals(place[1] + " " + dhuhr, solarNoon, minutes(dhuhr), 17);
        }
    }

    @Test
    public void casablancaDhuhrIsNearSolarNoonOnTheDeviceClock() {
        chooseCity("MA", "Casablanca", "Africa/Casablanca");
        String dhuhr = rows(Robolectric.buildActivity(PrayerActivity.class).setup().get(), R.id.tv_prayer_time).get(2);
        // Solar noon at 7.59 W is 12:30 UTC, give or take the equation of time (at most 17 min).
        double utcOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000.0;
        // The offset is read for the current instant, so the expected time follows the device
        // clock; 12:30 UTC is 750 minutes, and with a +60 offset Dhuhr must fall within 17 minutes
        // of 810, which is 13:30.
        assertEquals(dhuhr, 12 * 60 + 30 + utcOffset, minutes(dhuhr), 17);
    }

    @Test
    public void dayScreenMenuSharesChangesLocationAndOpensMosques() {
        PrayerActivity activity = Robolectric.buildActivity(PrayerActivity.class).setup().get();
        idle();
        // The menu is read from the toolbar after idling, so its items must already be inflated.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[]{R.id.action_share, R.id.action_search, R.id.action_mosque}) {
            assertNotNull(menu.findItem(id));
        }

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share opens a chooser rather than a specific app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchLocationDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_mosque);
        assertEquals(MosqueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
