/*
 * Robolectric tests of the dashboard, its exit dialog and the settings screens. Each test starts
 * from a saved Casablanca city with the first-launch flag cleared. Dashboard tests go through
 * startDashboard, which builds MainActivity and polls with waitFor until background loading has
 * enabled the Quran button and filled the next prayer name; only then are texts, clicks and
 * started intents checked. Intents started anywhere in the app are taken one at a time with
 * next(), in launch order. The settings tests drive the preference lists through choose, which
 * clicks a row and, for a list preference, one entry of its dialog.
 */
package com.valretec.adan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valretec.adan.activities.MainActivity;
import com.valretec.adan.activities.PrayerActivity;
import com.valretec.adan.activities.SplashActivity;
import com.valretec.adan.dialogs.ExitDialogActivity;
import com.valretec.adan.dialogs.SearchLocationDialog;
import com.valretec.adan.models.City;
import com.valretec.adan.settings.PreferencesGlobal;
import com.valretec.adan.settings.PreferencesLocalisation;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DbHelperPrayer;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The dashboard once a city is saved, its exit dialog, and the global and localisation settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Recreated before every test by saveCity; the helper reads and writes the application's
     * preferences.
     */
    private Application app;
    private PreferencesHelper prefs;

    /**
     * Runs before every test. Clearing the first-time flag stops MainActivity from opening the
     * location search by itself, and the saved city gives the dashboard data to load. Tests that
     * need a first launch set the flag back themselves.
     */
    @Before
    public void saveCity() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferencesHelper(app);
        prefs.setFirstTime(false);
        new DbHelperPrayer(app).saveLocationBD(city("Casablanca", "Morocco", "Maroc"));
    }

    /**
     * Every city built here has the same id, coordinates, time zone 1 and method 3. Only the name
     * and the two country names vary, so tests tell cities apart by their labels alone.
     */
    private static City city(String name, String country, String countryFr) {
        City city = new City();
        city.setId(1);
        city.setName(name);
        city.setLatitude(33.59);
        city.setLongitude(-7.61);
        city.setTimeZone(1);
        city.setCountryName(country);
        city.setCountryNameFr(countryFr);
        city.setMethod(3);
        return city;
    }

    /** Idles the main looper until the condition holds, while the AsyncTasks run in the background. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about five seconds in all. The sleep lets the
        // real background threads progress, and the idle runs what they posted back. The final
        // assert makes a timeout fail instead of returning quietly.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private MainActivity startDashboard() throws InterruptedException {
        // setup() runs create, start and resume, but the prayer data arrives later, hence the wait
        // below.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An enabled Quran button and a non-empty next prayer name are taken together as the sign
        // that loading has finished.
        waitFor(() -> main.findViewById(R.id.ib_quran).isEnabled() && text(main, R.id.tv_next_prayer_name).length() > 0);
        return main;
    }

    private static String text(Activity activity, int id) {
        // Assumes the id names a TextView in this activity's layout; any other view type fails the
        // cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The Hijri date shown is today's plus days, as "dd Month yyyy". */
    private static void assertHijriDate(Activity main, int days) {
        // Converts today plus the given days to the Islamic calendar with Joda. Months run from 1,
        // so one is subtracted to index the month-name array; month 9, for example, reads element
        // 8.
        DateTime hijri = new DateTime().plusDays(days).withChronology(IslamicChronology.getInstance());
        String month = main.getResources().getStringArray(R.array.listArabicMonths)[hijri.getMonthOfYear() - 1];
        // The day is zero-padded and the text ends with a space, so day 5 of a month is expected
        // as "05 <month> <year> ".
        assertEquals(String.format("%02d %s %d ", hijri.getDayOfMonth(), month, hijri.getYear()), text(main, R.id.tv_prayer_arabic_date));
    }

    private static Intent next() {
        // Returns the next queued activity intent started anywhere in the app, or null if none is
        // queued; each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dashboardShowsCityHijriDateNextPrayerAndEnablesButtons() throws Exception {
        // Set before the activity is built, so the location label uses the French country name.
        prefs.setDefaultLanguage("fr");
        MainActivity main = startDashboard();

        assertEquals("Casablanca, Maroc", text(main, R.id.tv_prayer_location));
        assertHijriDate(main, 0);

        // The next prayer depends on the clock when the test runs, so any of the five names is
        // accepted.
        assertTrue(Arrays.asList("Fajr", "Dhohr", "Asr", "Maghrib", "Icha").contains(text(main, R.id.tv_next_prayer_name)));
        assertTrue(text(main, R.id.tv_next_prayer_time).matches("\\d\\d:\\d\\d"));
        String rest = text(main, R.id.tv_next_prayer_rest);
        // The remaining time must be hh:mm:ss; it is also passed as the failure message.
        assertTrue(rest, rest.matches("\\d\\d:\\d\\d:\\d\\d"));
        // Advancing the main looper two seconds must change the countdown, which shows that it
        // ticks rather than being set once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(rest, text(main, R.id.tv_next_prayer_rest));

        // Every dashboard button must be enabled once a city is saved.
        for (int id : new int[]{R.id.ib_qibla, R.id.ib_other_apps, R.id.ib_tasabih, R.id.ib_times, R.id.ib_calendar,
                R.id.ib_settings, R.id.ib_categories, R.id.ib_quran, R.id.ib_masjid}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
    }

    @Test
    public void firstLaunchOpensSearchAndUnlocksLocationButtonsOnBroadcast() throws Exception {
        // Overrides saveCity so this launch counts as the first.
        prefs.setFirstTime(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search is started as soon as the dashboard is created.
        assertEquals(SearchLocationDialog.class.getName(), next().getComponent().getClassName());
        // Buttons that depend on a location stay disabled until a location is chosen.
        assertFalse(main.findViewById(R.id.ib_times).isEnabled());

        // Idling delivers the broadcast. The buttons must enable at once, while the prayer data
        // loads in the background and is awaited below.
        main.sendBroadcast(new Intent(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.ib_times).isEnabled());
        assertTrue(main.findViewById(R.id.ib_settings).isEnabled());
        waitFor(() -> main.findViewById(R.id.ib_quran).isEnabled() && text(main, R.id.tv_next_prayer_name).length() > 0);
    }

    @Test
    public void buttonOpensItsScreenDirectlyWithoutAd() throws Exception {
        MainActivity main = startDashboard();
        // The click must start PrayerActivity directly, with nothing in between.
        main.findViewById(R.id.ib_times).performClick();
        assertEquals(PrayerActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void returnFromSettingsReloadsCityAndHijriDate() throws Exception {
        MainActivity main = startDashboard();
        main.findViewById(R.id.ib_settings).performClick();
        // Settings are started for a result with request code 1000, which receiveResult below
        // answers.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PreferencesGlobal.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1000, settings.requestCode);

        // Changes the stored city and the Hijri adjustment while settings are open. The label is
        // expected with the English country name, and the adjustment "1" is expected to move the
        // date forward by one day.
        new DbHelperPrayer(app).saveLocationBD(city("Rabat", "Morocco", "Maroc"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_settings_islamic_date), "1").apply();
        // Returning RESULT_OK to the running activity is what must trigger the reload; the
        // activity is not rebuilt.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("Rabat, Morocco", text(main, R.id.tv_prayer_location));
        assertHijriDate(main, 1);
    }

    @Test
    public void menuSharesStoreLinkAndOpensSearch() throws Exception {
        MainActivity main = startDashboard();
        shadowOf(main).clickMenuItem(R.id.action_share);
        // Share wraps the send intent in a chooser; the intent carrying the store link is the
        // chooser's EXTRA_INTENT.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=com.valretec.adan", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchLocationDialog.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void overlayDialogOpensSystemSettingsAndReportsTheGrant() throws Exception {
        MainActivity main = startDashboard();
        // Once the dashboard starts, an AndroidX dialog asking for the overlay permission is
        // expected as the first dialog shown in this test.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getShownDialogs().get(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must open the system overlay settings for a result with request code
        // 10000.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(10000, request.requestCode);

        // The grant is read from the system setting, not from the result code: the result is
        // RESULT_CANCELED, yet the toast must still report acceptance.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.msg_overlays_accepted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsExitDialogWhoseExitFinishesTheDashboard() throws Exception {
        MainActivity main = startDashboard();
        // Back must show the exit dialog instead of finishing the dashboard.
        main.onBackPressed();
        ExitDialogActivity exit = (ExitDialogActivity) ShadowDialog.getLatestDialog();
        // Cancel only hides the dialog, and the dashboard keeps running.
        exit.findViewById(R.id.tv_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The same dialog instance is shown again on the second back press.
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.tv_exit).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
    }

    /** Clicks a preference in its list and, for a list preference, picks the entry at index. */
    private static void choose(PreferenceActivity activity, int keyId, int index) {
        // Looks up the preference by key, then finds its row by identity among the list adapter's
        // items.
        Preference preference = activity.getPreferenceScreen().findPreference(activity.getString(keyId));
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // Clicking the row is what opens its screen or, for a list preference, its choice
                // dialog.
                list.performItemClick(null, i, i);
            }
        }
        // A negative index skips the dialog step, for entries that open a screen directly.
        if (index >= 0) {
            // The list dialog closes through a runnable posted on its window, run once it is attached.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void languageChangeSavesCodeAndRestartsAtSplashInThatLanguage() throws Exception {
        // Code, the dashboard's month label, the day screen's Sunrise and the layout direction.
        String[][] languages = {{"fr", "Horaires du mois", "Lever du soleil"}, {"ar", "المواقيت الشهرية", "الشروق"}};
        // Each pass first resets the language to English, so picking French or Arabic is always a
        // change. The test expects list entries 1 and 2 to be fr and ar.
        for (int i = 0; i < languages.length; i++) {
            prefs.setDefaultLanguage("en");
            PreferencesGlobal settings = Robolectric.buildActivity(PreferencesGlobal.class).setup().get();
            choose(settings, R.string.pref_settings_language, i + 1);

            assertEquals(languages[i][0], prefs.getDefaultLanguage());
            Intent restart = next();
            assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
            // The restart must clear the task, so no screen in the old language survives.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
            // Built but not set up; its resources are expected to already carry the saved
            // language.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).get();
            assertEquals(languages[i][0], splash.getResources().getConfiguration().getLocales().get(0).getLanguage());

            MainActivity main = startDashboard();
            assertEquals(languages[i][1], main.findViewById(R.id.ib_calendar).getContentDescription());
            // Arabic, the second pass, must lay the window out right to left, and French left to
            // right.
            assertEquals(i == 1 ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR,
                    main.getWindow().getDecorView().getLayoutDirection());
            PrayerActivity day = Robolectric.buildActivity(PrayerActivity.class).setup().get();
            ListView list = day.findViewById(R.id.list_view_prayer);
            // The day screen fills its list in the background. Six rows are expected, and row 1
            // holds the Sunrise label compared below.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
            assertEquals(languages[i][2], ((TextView) list.getAdapter().getView(1, null, list)
                    .findViewById(R.id.tv_prayer_name)).getText().toString());
        }
    }

    @Test
    public void globalEntriesOpenTheirScreens() {
        PreferencesGlobal settings = Robolectric.buildActivity(PreferencesGlobal.class).setup().get();
        assertEquals("1.0", settings.getPreferenceScreen().findPreference(settings.getString(R.string.pref_version_app)).getSummary());
        // Parallel arrays: each key and what clicking it must start. The check compares the class
        // name when the intent names a component and the action otherwise, which covers the
        // contact entry's chooser and the policy's view intent.
        int[] keys = {R.string.pref_settings_prayer_location, R.string.pref_settings_localisation, R.string.pref_contact_us, R.string.pref_policy};
        String[] opened = {SearchLocationDialog.class.getName(), PreferencesLocalisation.class.getName(), Intent.ACTION_CHOOSER, Intent.ACTION_VIEW};
        for (int i = 0; i < keys.length; i++) {
            // -1 because these entries open a screen rather than a list dialog.
            choose(settings, keys[i], -1);
            Intent intent = next();
            assertEquals(opened[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
    }

    @Test
    public void radiusChosenOnLocalisationScreenIsReadBackInMetres() {
        PreferencesLocalisation localisation = Robolectric.buildActivity(PreferencesLocalisation.class).setup().get();
        // Entry 3 of the radius list is expected to store "10000", in metres, and to show "10 km"
        // as its summary.
        choose(localisation, R.string.pref_settings_localisation_mosque, 3);
        assertEquals("10000", prefs.getDefaultRadiusMosque());
        assertEquals("10 km", localisation.getPreferenceScreen()
                .findPreference(localisation.getString(R.string.pref_settings_localisation_mosque)).getSummary());
    }
}
