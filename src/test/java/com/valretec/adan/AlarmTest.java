/*
 * Robolectric tests that drive the app's alarm path from a stored city to what the user sees.
 * saveEquatorCityAtLocalTime sets the default zone and saves a city through DbHelperPrayer, so
 * prayers fall at predictable local times. PrayAlarm, the screens or the boot broadcast then
 * schedule android-job requests through FunctionJob. runJob runs a pending request, which reaches
 * PrayerAlarmJobCreator's jobs, and runPrayerAlarm then hands the service's work to onHandleWork.
 * Results are read from the shadow NotificationManager, AlarmManager and started activities and
 * from JobManager's pending requests, and tearDown restores the zone that each test changes.
 */
package com.valretec.adan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.valretec.adan.activities.AdhanListActivity;
import com.valretec.adan.activities.CategoryActivity;
import com.valretec.adan.activities.MainActivity;
import com.valretec.adan.activities.PrayerActivity;
import com.valretec.adan.activities.QuranActivity;
import com.valretec.adan.dialogs.AdhanAlertDialogActivity;
import com.valretec.adan.dialogs.AdhanListDialogActivity;
import com.valretec.adan.models.City;
import com.valretec.adan.services.MyReceiver;
import com.valretec.adan.services.PrayerAlarmJobService;
import com.valretec.adan.settings.PreferencesAlarm;
import com.valretec.adan.utils.PrayAlarm;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DbHelperPrayer;
import com.valretec.adan.utils.jobs.FunctionJob;
import com.valretec.adan.utils.jobs.PrayerAlarmJobCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Jobs run through android-job's executor, the job service through onHandleWork. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Application of the current test; setUp refreshes it because each test gets its own.
     */
    private Application app;
    /**
     * Read-write access to the same preferences the app code reads, used both to arrange and to
     * check state.
     */
    private PreferencesHelper prefs;
    /**
     * Captured when JUnit builds the instance for a test, so before any saveEquatorCityAtLocalTime
     * call changes the default zone.
     */
    private TimeZone savedZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferencesHelper(app);
        // android-job and JobIntentService keep per-process state bound to the first context;
        // each test has its own application, so start them afresh as a new process would.
        Field instance = JobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The creator must be added to the fresh manager, or no job class would be created for
        // FunctionJob's tags and runJob would run nothing.
        JobManager.create(app).addJobCreator(new PrayerAlarmJobCreator());
        // Emptying this map makes JobIntentService build a new enqueuer bound to the current
        // application rather than reusing one from an earlier test.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Every data source reports a 2000 ms length with no preparation delay, so the shadow
        // players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * At local 10:00 Fajr is past and Dhuhr, prayer index 1, is next.
     */
    @Test
    public void nextPrayerBetweenFajrAndDhuhrIsDhuhrToday() {
        saveEquatorCityAtLocalTime(10, 0);
        new PrayAlarm(app).getNextPrayerAlarm();

        assertEquals(1, prefs.getNextAlarmPrayer());
        Calendar at = scheduledTime(FunctionJob.TAG_PRAYER_ALARM);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        int minutes = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
        // Solar noon is near 12:00 because the city lies on its zone's meridian; the 20-minute
        // margin on each side covers the drift of noon over the year.
        assertTrue(minutes >= 11 * 60 + 40 && minutes <= 12 * 60 + 20);
    }

    /**
     * At 23:30 Isha is past, so the alarm moves to Fajr, index 0, on the next calendar day.
     */
    @Test
    public void nextPrayerAfterIshaIsFajrTomorrow() {
        saveEquatorCityAtLocalTime(23, 30);
        new PrayAlarm(app).getNextPrayerAlarm();

        assertEquals(0, prefs.getNextAlarmPrayer());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar at = scheduledTime(FunctionJob.TAG_PRAYER_ALARM);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        // Fajr for this city is expected about 4:50, so only hours 4 and 5 are accepted.
        assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 4 && at.get(Calendar.HOUR_OF_DAY) <= 5);
    }

    /**
     * Mode "0" with Fajr on: one notification with id 0, no screen started, and the next alarm
     * moves to Dhuhr.
     */
    @Test
    public void fajrAlarmInModeZeroNotifiesOnlyAndSchedulesDhuhr() throws Exception {
        firePrayerAlarm("0", true);

        assertEquals(app.getString(R.string.message_alarm_fajr),
                notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, prefs.getNextAlarmPrayer());
        // Called only for its checks: after the run exactly one exact prayer request is pending
        // again.
        scheduledTime(FunctionJob.TAG_PRAYER_ALARM);
    }

    /**
     * Mode "1" starts the adhan screen with the prayer message as its title, as well as the
     * notification.
     */
    @Test
    public void fajrAlarmInModeOneAlsoOpensAdhanScreen() throws Exception {
        firePrayerAlarm("1", true);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdhanAlertDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.message_alarm_fajr), started.getStringExtra("title"));
        assertTrue(notification(0) != null);
    }

    /**
     * With Fajr off neither output appears, yet the chain goes on to Dhuhr, so later prayers still
     * ring.
     */
    @Test
    public void fajrSwitchedOffPostsNothingButSchedulesNext() throws Exception {
        firePrayerAlarm("1", false);

        assertNull(notification(0));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, prefs.getNextAlarmPrayer());
    }

    /**
     * The title comes from the intent extra, the time is shown as two digits, a colon and two
     * digits, and back stops the sound before finishing.
     */
    @Test
    public void adhanScreenShowsTitlePlaysAndBackStopsIt() throws Exception {
        Intent intent = new Intent(app, AdhanAlertDialogActivity.class).putExtra("title", "Asr now");
        ActivityController<AdhanAlertDialogActivity> controller = Robolectric.buildActivity(AdhanAlertDialogActivity.class, intent);
        AdhanAlertDialogActivity activity = controller.setup().get();

        assertEquals("Asr now", ((TextView) activity.findViewById(R.id.tv_alarm_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_alarm_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        MediaPlayer player = (MediaPlayer) field(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        activity.onBackPressed();
        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());
    }

    /**
     * Full round trip: settings opens the list for a result, the user picks the second row and
     * applies, and settings refreshes its summary.
     */
    @Test
    public void adhanChosenInListIsSavedAndShownInAlarmSettings() throws Exception {
        ActivityController<PreferencesAlarm> settings = Robolectric.buildActivity(PreferencesAlarm.class).setup();
        click(settings.get(), R.string.pref_settings_alarm_azan);
        Intent forResult = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        AdhanListDialogActivity dialog = Robolectric.buildActivity(AdhanListDialogActivity.class, forResult).setup().get();

        ListView list = dialog.findViewById(R.id.list_view_adhan);
        // A ListView creates no rows until it is measured and laid out, so this gives it a fixed
        // size before rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        // Row 1 is expected to be the Madinah adhan; tapping it starts a preview.
        list.getChildAt(1).performClick();
        assertTrue(((MediaPlayer) field(dialog, "mediaPlayer")).isPlaying());
        dialog.findViewById(R.id.btn_apply_adhan).performClick();

        assertEquals("madinah", prefs.getSelectedAlarmAthan());
        assertEquals(1, prefs.getSelectedAlarmAthanIndex());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
        // Returns the dialog's result to settings by hand, since Robolectric does not route it
        // between the two activities.
        shadowOf(settings.get()).receiveResult(forResult, Activity.RESULT_OK, new Intent());
        assertEquals("Adhan of Madinah", preference(settings.get(), R.string.pref_settings_alarm_azan).getSummary());
    }

    /**
     * The adhan screen listens for call state while open and must drop the listener once
     * destroyed.
     */
    @Test
    public void adhanScreenStopsListeningForCallsWhenClosed() {
        ActivityController<AdhanAlertDialogActivity> controller = Robolectric.buildActivity(AdhanAlertDialogActivity.class).setup();
        TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(telephony).getEventFlags());
        controller.pause().stop().destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void adhanListDialogReleasesEachPreviewAndStopsListeningWhenClosed() throws Exception {
        // The dialog and the full-screen list share layout ids and the field name mediaPlayer, so
        // one helper checks both.
        previewTwiceThenCloseLeavesNoPlayerNorListener(Robolectric.buildActivity(AdhanListDialogActivity.class).setup());
    }

    @Test
    public void adhanListScreenReleasesEachPreviewAndStopsListeningWhenClosed() throws Exception {
        previewTwiceThenCloseLeavesNoPlayerNorListener(Robolectric.buildActivity(AdhanListActivity.class).setup());
    }

    /**
     * Tapping a second row must release the first preview's player, reaching the END state, before
     * the new one plays; closing releases the last player and drops the call listener.
     */
    private static void previewTwiceThenCloseLeavesNoPlayerNorListener(ActivityController<? extends Activity> controller) throws Exception {
        Activity screen = controller.get();
        ListView list = screen.findViewById(R.id.list_view_adhan);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        MediaPlayer first = (MediaPlayer) field(screen, "mediaPlayer");
        list.getChildAt(2).performClick();
        MediaPlayer second = (MediaPlayer) field(screen, "mediaPlayer");
        assertTrue(second.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    /**
     * Changing the mode updates both the summary and the stored value; the test button then
     * schedules an alarm about ten seconds ahead.
     */
    @Test
    public void modeListAndTestAlarmAimAtMyReceiverOrAdhanScreenInTenSeconds() {
        PreferencesAlarm settings = Robolectric.buildActivity(PreferencesAlarm.class).setup().get();
        Preference mode = preference(settings, R.string.pref_settings_alarm_mode);
        mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "0");
        assertEquals("Notification only", preference(settings, R.string.pref_settings_alarm_mode).getSummary());
        // Both test alarms are measured from this one instant; the 1.5 s margin absorbs the time
        // the test itself takes.
        long now = System.currentTimeMillis();
        click(settings, R.string.pref_settings_alarm_test);
        // In mode "0" the test alarm is a broadcast to MyReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = testAlarm(MyReceiver.class);
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(10.0, (alarm.getTriggerAtMs() - now) / 1000.0, 1.5);

        mode = preference(settings, R.string.pref_settings_alarm_mode);
        mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "1");
        assertEquals("1", prefs.getAlarmMode());
        click(settings, R.string.pref_settings_alarm_test);
        // In mode "1" the test alarm opens the adhan screen directly as an activity intent.
        alarm = testAlarm(AdhanAlertDialogActivity.class);
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
        assertEquals(10.0, (alarm.getTriggerAtMs() - now) / 1000.0, 1.5);
    }

    /**
     * The scheduled job is run at once; the Friday notification uses id 1 and its tap opens
     * QuranActivity flagged as coming from a notification.
     */
    @Test
    public void fridayReminderOpensSurahAlKahfAndSchedulesNextFriday() {
        FunctionJob.scheduleExactFridayAlarmJob();
        runJob(FunctionJob.TAG_FRIDAY_ALARM);

        Intent tap = shadowOf(notification(1).contentIntent).getSavedIntent();
        assertEquals(QuranActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("from_notification", false));
        // FridayAlarmJob schedules the next Friday after sending; setUpdateCurrent keeps that as
        // the only request with this tag.
        Calendar next = scheduledTime(FunctionJob.TAG_FRIDAY_ALARM);
        assertEquals(Calendar.FRIDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(10, next.get(Calendar.HOUR_OF_DAY));
        // The next Friday at 10:00 is never more than seven days away.
        assertTrue(next.getTimeInMillis() - System.currentTimeMillis() <= 7 * 24 * 3600 * 1000L);
    }

    /**
     * The switch is written before the job runs, and the receiver checks it when the broadcast
     * arrives.
     */
    @Test
    public void fridayReminderSwitchedOffPostsNothing() {
        setSwitch(R.string.pref_settings_notification_quran_friday, false);
        FunctionJob.scheduleExactFridayAlarmJob();
        runJob(FunctionJob.TAG_FRIDAY_ALARM);

        assertNull(notification(1));
    }

    /**
     * One job sends both reminders; the Quran one uses id 2 and the duaa one id 3, so with duaa
     * off id 3 stays empty.
     */
    @Test
    public void dailyReminderWithOnlyQuranOnShowsQuranAndSchedulesTomorrow() {
        setSwitch(R.string.pref_settings_notification_daily_duaa, false);
        FunctionJob.scheduleExactDailyQuranAlarmJob();
        runJob(FunctionJob.TAG_DAILY_QURAN_ALARM);

        assertEquals(QuranActivity.class.getName(),
                shadowOf(notification(2).contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(notification(3));
        Calendar next = scheduledTime(FunctionJob.TAG_DAILY_QURAN_ALARM);
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
        // The next run is at 09:00 today or tomorrow, so within one day.
        assertTrue(next.getTimeInMillis() - System.currentTimeMillis() <= 24 * 3600 * 1000L);
    }

    /**
     * The duaa text is picked at random, so only its shape is checked: not empty and free of
     * markup brackets in both the text and its expanded lines.
     */
    @Test
    public void dailyReminderWithOnlyDuaaOnShowsRandomDuaa() {
        setSwitch(R.string.pref_settings_notification_daily_quran, false);
        FunctionJob.scheduleExactDailyQuranAlarmJob();
        runJob(FunctionJob.TAG_DAILY_QURAN_ALARM);

        assertNull(notification(2));
        Notification duaa = notification(3);
        String text = duaa.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertFalse(text.trim().isEmpty());
        // The duas' [b], [i] and [br] tags are PostActivity's markup, not text to show.
        assertFalse(text, text.contains("["));
        for (CharSequence line : duaa.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            assertFalse(line.toString(), line.toString().contains("["));
        }
        assertEquals(CategoryActivity.class.getName(),
                shadowOf(duaa.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Opening the day screen sets the prayer alarm itself; running that alarm must announce Dhuhr,
     * not Fajr or Sunrise.
     */
    @Test
    public void alarmSetByDayScreenAnnouncesThePrayerDueThen() throws Exception {
        // At 10:00 the day screen lists Fajr, Sunrise, Dhuhr...; the alarm it sets is Dhuhr's.
        saveEquatorCityAtLocalTime(10, 0);
        prefs.setAlarmMode("0");
        // AsyncTask work runs inline, and idling the main looper then delivers anything it posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(PrayerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        runPrayerAlarm();
        assertEquals(app.getString(R.string.message_alarm_dohr),
                notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * On the 12-hour clock, at 12:00 with Dhuhr about 11:30 and then about 12:30, and at 13:00
     * with Dhuhr about 12:30 and then about 13:30 ("1:30"): Asr, Dhuhr, Asr and Dhuhr are next on
     * the day screen, on the dashboard and for the alarm.
     */
    @Test
    public void twelveHourClockNamesTheNextPrayerAroundNoon() {
        // Turns off the first-launch state so the screens show prayer data rather than the city
        // search.
        prefs.setFirstTime(false);
        prefs.setDefaultTimeFormat("2");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String[] next = {"Asr", "Dhuhr", "Asr", "Dhuhr"};
        for (int i = 0; i < 4; i++) {
            // Passes 0 and 1 use 12:00 and passes 2 and 3 use 13:00.
            saveEquatorCityAtLocalTime(12 + i / 2, 0);
            City city = new DbHelperPrayer(app).getLocationBD();
            // Moving 7.5 degrees east shifts solar noon 30 minutes earlier. Pass 0 gets +7.5, so
            // Dhuhr is near 11:30 and Asr is next. Pass 1 gets -7.5, so Dhuhr is near 12:30. Pass
            // 2 gets -7.5 again at 13:00, so Asr is next. Pass 3 gets -22.5, so Dhuhr is near
            // 13:30.
            city.setLongitude(city.getLongitude() + (i % 2 == 0 ? 7.5 : -7.5) - 15 * (i / 2));
            new DbHelperPrayer(app).saveLocationBD(city);

            Activity day = Robolectric.buildActivity(PrayerActivity.class).setup().get();
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(next[i], ((TextView) day.findViewById(R.id.tv_next_prayer_name)).getText().toString());
            assertEquals(next[i], ((TextView) main.findViewById(R.id.tv_next_prayer_name)).getText().toString());
            // Asr is index 2 and Dhuhr index 1, so even passes expect 2 and odd passes 1.
            assertEquals(2 - i % 2, prefs.getNextAlarmPrayer());
        }
    }

    /** A countdown that ends just before its screen closes neither ticks on nor starts again. */
    @Test
    public void closingAScreenStopsItsCountdown() throws Exception {
        // Both screens must show the countdown rather than the city search, so the first launch is
        // marked done.
        prefs.setFirstTime(false);
        saveEquatorCityAtLocalTime(10, 0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Class<? extends Activity> screen : Arrays.asList(PrayerActivity.class, MainActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            shadowOf(Looper.getMainLooper()).idle();
            CountDownTimer countDown = (CountDownTimer) field(controller.get(), "mCountDown");
            // Finishing the countdown just before closing is the case where a screen might start a
            // new countdown.
            shadowOf(countDown).invokeFinish();
            controller.pause().stop().destroy();
            // Ten seconds of main-looper time would let any restarted countdown tick or replace
            // the field.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(shadowOf(countDown).isCancelled());
            // The field still holds the same timer, so no new countdown was created after the
            // close.
            assertSame(countDown, field(controller.get(), "mCountDown"));
        }
    }

    /**
     * The boot broadcast must leave exactly one exact request for the prayer alarm and one for
     * each reminder.
     */
    @Test
    public void bootSchedulesPrayerAlarmAndBothReminders() {
        saveEquatorCityAtLocalTime(10, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        scheduledTime(FunctionJob.TAG_PRAYER_ALARM);
        scheduledTime(FunctionJob.TAG_FRIDAY_ALARM);
        scheduledTime(FunctionJob.TAG_DAILY_QURAN_ALARM);
    }

    /**
     * Saves a city on the equator in the default zone, a zone chosen so that the local time now
     * is about hour:minute. Its prayers fall near solar time: Fajr about 4:50, Dhuhr about 12:00,
     * Isha about 19:15.
     */
    private void saveEquatorCityAtLocalTime(int hour, int minute) {
        // Minutes to add to UTC so local time reads hour:minute. Example: wanting 10:00 at UTC
        // 07:00 (420) gives 600 - 420 = 180, which is UTC+3.
        int offset = hour * 60 + minute - (int) ((System.currentTimeMillis() / 60000) % 1440);
        // Keeps the offset within -720 to 720 minutes. Example: wanting 23:30 (1410) at UTC 01:00
        // (60) gives 1350, which becomes -90, or 23:30 on the previous local day.
        offset = offset > 720 ? offset - 1440 : offset <= -720 ? offset + 1440 : offset;
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "AlarmTest"));
        City city = new City();
        city.setName("Equator");
        // The zone is stored in hours and the longitude at 4 minutes per degree, so the city sits
        // on its zone's meridian and solar time matches clock time.
        city.setTimeZone(offset / 60.0);
        city.setLongitude(offset / 4.0);
        city.setMethod(3);
        // saveLocationBD deletes the earlier row, so each call replaces the city the screens and
        // PrayAlarm read.
        new DbHelperPrayer(app).saveLocationBD(city);
    }

    /** The Fajr alarm going off at local 10:00: its job runs, then the service handles the work. */
    private void firePrayerAlarm(String mode, boolean fajrOn) throws Exception {
        saveEquatorCityAtLocalTime(10, 0);
        prefs.setAlarmMode(mode);
        prefs.setAlarmFajr(fajrOn);
        prefs.setNextAlarmPrayer(0);
        // The time is already past, so scheduleExact clamps the delay to 1 ms and a single exact
        // request is pending.
        FunctionJob.scheduleExactPrayerAlarmJob(Calendar.getInstance());
        runPrayerAlarm();
    }

    /** The pending prayer alarm going off: its job runs, then the service handles the work. */
    private void runPrayerAlarm() throws Exception {
        runJob(FunctionJob.TAG_PRAYER_ALARM);

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Checks that the job's enqueueWork reached the platform JobScheduler as a pending job
        // with id 1000 for PrayerAlarmJobService.
        assertEquals(PrayerAlarmJobService.class.getName(), scheduler.getPendingJob(1000).getService().getClassName());
        Method onHandleWork = PrayerAlarmJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // The scheduler never starts the service here, so its work is run directly on a freshly
        // created service.
        onHandleWork.invoke(Robolectric.setupService(PrayerAlarmJobService.class), new Intent());
    }

    /** Runs the pending request of the tag as android-job's platform services do. */
    private void runJob(String tag) {
        // Takes one request with the tag; the scheduling helpers' setUpdateCurrent normally leaves
        // only one.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        JobProxy.Common common = new JobProxy.Common(app, new JobCat("AlarmTest"), request.getJobId());
        // Runs the job the same way android-job's platform services do, which calls the creator
        // and the job's onRunJob.
        common.executeJobRequest(common.getPendingRequest(true, true), null);
        // Delivers the broadcasts the job just sent, so the receivers post their notifications
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** When the only pending exact request of the tag is due. */
    private Calendar scheduledTime(String tag) {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(tag);
        // More than one request would mean a schedule was not replaced; none would mean nothing
        // was scheduled.
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        assertTrue(request.isExact());
        Calendar calendar = Calendar.getInstance();
        // For an exact request the start offset is the delay given at scheduling, so adding it to
        // the scheduling time gives the due time.
        calendar.setTimeInMillis(request.getScheduledAt() + request.getStartMs());
        return calendar;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private void setSwitch(int key, boolean on) {
        // commit writes synchronously, so receivers that run next already see the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), on).commit();
    }

    private ShadowAlarmManager.ScheduledAlarm testAlarm(Class<?> target) {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each scheduled alarm's saved intent is matched on its component class; alarms
            // without a component are skipped.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return alarm;
            }
        }
        // Fails the test when the settings screen set no alarm aimed at that class.
        throw new AssertionError("no alarm for " + target);
    }

    private static Preference preference(PreferencesAlarm settings, int key) {
        return settings.getPreferenceScreen().findPreference(settings.getString(key));
    }

    /** What the preference list does on a tap. */
    private static void click(PreferencesAlarm settings, int key) {
        Preference preference = preference(settings, key);
        // Invokes the listener directly rather than through the list's own click handling.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks the field up only on the object's own runtime class, so a field declared in a
        // superclass would not be found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
