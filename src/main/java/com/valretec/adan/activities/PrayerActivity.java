/*
 * Shows a day's prayer times for the stored city, with Gregorian and Hijri dates, an alarm toggle
 * and offset editor per prayer, and a live countdown to the next prayer. Every reload goes through
 * startPrayerTimeTask. The task's pre-step draws the dates on the UI thread, and its background
 * step reads the settings and currentCity to build prayerTimeArrayList. Its post-step binds that
 * list to the list view and, only when currentDay is 0, starts the countdown and asks PrayAlarm
 * for the next alarm. Because currentDay, currentCity and prayerTimeArrayList are shared by these
 * steps, getDefaultLocation must run before a reload whenever the city may have changed.
 */
package com.valretec.adan.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valretec.adan.R;
import com.valretec.adan.adapters.PrayerTimeAdapter;
import com.valretec.adan.dialogs.OffsetPrayerDialogActivity;
import com.valretec.adan.dialogs.SearchLocationDialog;
import com.valretec.adan.models.City;
import com.valretec.adan.models.PrayerTime;
import com.valretec.adan.settings.PreferencesPrayerTime;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.ArabicUtilities;
import com.valretec.adan.utils.Debug;
import com.valretec.adan.utils.Functions;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PrayAlarm;
import com.valretec.adan.utils.PrayTime;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DbHelperPrayer;
import com.valretec.adan.utils.jobs.FunctionJob;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;

/**
 * Acts as the adapter's callback target. Positions passed back are list positions: 0 Fajr, 1
 * Chorok, 2 Dohr, 3 Asr, 4 Maghrib, 5 Ichae, because the sunset entry is dropped when the list is
 * built.
 */
public class PrayerActivity extends AppCompatActivity implements PrayerTimeAdapter.PrayerTimesInterface {

    /**
     * Replaced as a whole on the task's worker thread by getPrayersTimes, and read on the UI
     * thread by the adapter, the countdown and setPrayerAlarm. It stays null until the first task
     * has run.
     */
    private ArrayList<PrayerTime> prayerTimeArrayList;
    private Activity mActivity = this;
    /**
     * Starts as an empty City and is filled from the database by getDefaultLocation;
     * getPrayersTimes reads its method, time zone and coordinates.
     */
    private City currentCity = new City();
    /**
     * The last started task, kept so that the next reload can cancel it first.
     */
    private PrayerTimeTask prayerTimeTask;
    private PreferencesHelper preferencesHelper;
    /**
     * Day offset from today shown on screen: negative for past days, positive for coming ones. The
     * countdown and alarm refresh only run when it is 0.
     */
    private int currentDay = 0;
    private TextView dateTextView;
    private TextView arabicDateTextView;
    private TextView nextPrayerNameTextView;
    private TextView nextPrayerTimeTextView;
    private TextView nextPrayerRestTextView;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private ProgressBar prayerProgressBar;
    private ListView listView_prayer;
    Toolbar mToolbar;
    /**
     * Countdown to the next prayer. cancelTimer stops it before a new one is created and when the
     * screen is destroyed.
     */
    private CountDownTimer mCountDown;
    // Holds the restart that follows a finished countdown, so onDestroy can drop it.
    private final Handler handler = new Handler();

    /**
     * Wraps the base context through LocaleHelper.onAttach before the activity uses it, so
     * resources resolve with the locale that helper picks.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Listens for the location-change broadcast; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mMessageUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            /*
             * Reloads the prayer times when the location has changed. */

            String action = intent.getAction();
            Log.i("mMessageUpdateReceiver", "MainActivity,mMessageUpdateReceiver : Action : " + action);

            // Intents without an action are ignored, which also keeps action.equals below from
            // throwing.
            if (action == null) {
                return;
            }

            if (action.equals(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION)) {
                // Goes back to today, then reloads the city before the task starts, because the
                // task's background step reads currentCity. The dialog then shows which
                // calculation settings now apply.
                currentDay = 0;
                getDefaultLocation();
                startPrayerTimeTask();
                openInfoConfigDialog();
            }

        }
    };

    /**
     * Each branch that changes an input restarts the task, so the list and the countdown match the
     * new data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GlobalVariables.request_code_search) {
            if (resultCode == RESULT_OK) {
                // A new city was chosen: same sequence as in the broadcast receiver.
                currentDay = 0;
                getDefaultLocation();
                startPrayerTimeTask();
                openInfoConfigDialog();
            }
        }

        if (requestCode == GlobalVariables.request_code_offset) {
            if (resultCode == RESULT_OK) {
                // Only offsets changed, so the city and the shown day are kept.
                startPrayerTimeTask();
            }
        }

        // 1000 is the request code openInfoConfigDialog uses for the settings screen; this reload
        // runs for any result code.
        if (requestCode == 1000) {
            currentDay = 0;
            getDefaultLocation();
            startPrayerTimeTask();
        }
    }

    /**
     * Order matters here. The toolbar must exist before getDefaultLocation sets its title, and
     * getDefaultLocation must fill currentCity before startPrayerTimeTask. On a first run the
     * search screen opens on top of a list that is already loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_prayer);

        preferencesHelper = new PreferencesHelper(mActivity);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.title_fragment_prayer));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initLayout();
        getDefaultLocation();
        startPrayerTimeTask();
        if (preferencesHelper.isFirstTime()) {
            openSearchDialog();
        }


        RelativeLayout container_ad = findViewById(R.id.adsBanner);
        AdsHelper helper = new AdsHelper(this);
        helper.showBannerAds(container_ad, true, getString(R.string.admob_banner_prayer));

        // Schedules the Friday and daily Quran alarm jobs each time this screen is created.
        FunctionJob.scheduleExactFridayAlarmJob();
        FunctionJob.scheduleExactDailyQuranAlarmJob();

        /** Register the Broadcast receiver for location changes, once, as onDestroy unregisters it   */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        registerReceiver(mMessageUpdateReceiver, intentFilter);
    }


    /**
     * Looks up every view that the task and the countdown write to. It must run after
     * setContentView and before any task starts, or onPreExecute would reach null fields.
     */
    public void initComponents() {

        listView_prayer = findViewById(R.id.list_view_prayer);

        dateTextView = findViewById(R.id.tv_prayer_normal_date);
        arabicDateTextView = findViewById(R.id.tv_prayer_arabic_date);
        nextPrayerNameTextView = findViewById(R.id.tv_next_prayer_name);
        nextPrayerTimeTextView = findViewById(R.id.tv_next_prayer_time);
        nextPrayerRestTextView = findViewById(R.id.tv_next_prayer_rest);
        leftImageView = findViewById(R.id.btn_left);
        rightImageView = findViewById(R.id.btn_right);

        prayerProgressBar = findViewById(R.id.progressBar_prayer);

        initAction();
    }


    public void initAction() {

        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves one day back and reloads. currentDay has no lower or upper bound.
                --currentDay;
                startPrayerTimeTask();
            }
        });

        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves one day forward; the task redraws the dates and the list for the new
                // offset.
                ++currentDay;
                startPrayerTimeTask();
            }
        });
    }

    /**
     * Forces the resources' locale before the views are looked up: the saved language when set,
     * otherwise the device default. String lookups such as the prayer names and month arrays then
     * follow it.
     */
    public void initLayout() {

        String language = preferencesHelper.getDefaultLanguage();

        if (!language.isEmpty()) {
            Locale myLocale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        } else {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = Locale.getDefault();
            res.updateConfiguration(conf, dm);
        }
        initComponents();
    }

    /**
     * get default Location name saved into db
     */
    private void getDefaultLocation() {
        // Reads the stored city from the database; the title below is built from its names.
        DbHelperPrayer db = new DbHelperPrayer(mActivity);
        currentCity = db.getLocationBD();


        // Picks the title layout from the saved language. For ar, ur and fa the Arabic country
        // name comes first, followed by the city's Arabic name, or its plain name when the Arabic
        // one is null. fr puts the city first with the French country name, and any other language
        // uses the plain names with the city first.
        String language = preferencesHelper.getDefaultLanguage();
        if (!language.isEmpty()) {
            switch (language) {
                case "ar":
                case "ur":
                case "fa":
                    if (currentCity.getNameAr() == null) {
                        mToolbar.setTitle(getString(R.string.title_city_country,
                                currentCity.getCountryNameAr(),
                                currentCity.getName()));
                    } else {
                        mToolbar.setTitle(getString(R.string.title_city_country,
                                currentCity.getCountryNameAr(),
                                currentCity.getNameAr()));
                    }
                    break;
                case "fr":
                    mToolbar.setTitle(getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryNameFr()));
                    break;

                default:
                    mToolbar.setTitle(getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryName()));
                    break;
            }
        } else {
            // Same choice as above, keyed on the device language when no language is saved.
            switch (Locale.getDefault().getLanguage()) {
                case "ar":
                case "ur":
                case "fa":
                    if (currentCity.getNameAr() == null) {
                        mToolbar.setTitle(getString(R.string.title_city_country,
                                currentCity.getCountryNameAr(),
                                currentCity.getName()));
                    } else {
                        mToolbar.setTitle(getString(R.string.title_city_country,
                                currentCity.getCountryNameAr(),
                                currentCity.getNameAr()));
                    }
                    break;
                case "fr":
                    mToolbar.setTitle(getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryNameFr()));
                    break;

                default:
                    mToolbar.setTitle(getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryName()));
                    break;
            }
        }
    }


    /**
     * Runs on the task's worker thread. The PrayTime calculator takes either the custom
     * preferences, or the city's own method with Shafii Asr and no high-latitude adjustment. It
     * then applies minute offsets per prayer and computes the times for today shifted by
     * currentDay.
     */
    public void getPrayersTimes() {
        Debug.e("PRayerFragment", "getPrayersTimes");

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, currentDay);

        PrayTime prayers = new PrayTime();

        if (preferencesHelper.isCustomPrayerSettings()) {
            // Custom settings are stored as strings and parsed here; a non-numeric value throws
            // NumberFormatException on the worker thread.
            prayers.setCalcMethod(Integer.parseInt(preferencesHelper.getDefaultOrganizationMethod()));
            prayers.setAsrJuristic(Integer.parseInt(preferencesHelper.getDefaultJuristicMethod()));
            prayers.setAdjustHighLats(Integer.parseInt(preferencesHelper.getDefaultAdjustHighLats()));
        } else {
            prayers.setCalcMethod(currentCity.getMethod());
            prayers.setAsrJuristic(prayers.getShafii());
            prayers.setAdjustHighLats(prayers.getNone());
        }

        prayers.setTimeFormat(Integer.parseInt(preferencesHelper.getDefaultTimeFormat()));

        // Seven slots in the order PrayTime uses; sunrise and sunset are never shifted.
        int[] offsets = {preferencesHelper.getOffsetFajr(),
                0, // Sunrise
                preferencesHelper.getOffsetDohr(),
                preferencesHelper.getOffsetAsr(), // Asr
                0, // Sunset
                preferencesHelper.getOffsetMaghrib(),
                preferencesHelper.getOffsetIchae()}; // Isha

        prayers.tune(offsets);

        double tZone = currentCity.getTimeZone();
        // The DST offset in milliseconds for the selected day, taken from the device's time zone,
        // because Calendar.getInstance uses the default zone.
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        Log.e("DST_OFFSET", "" + dstOffset);
        try {
            // Integer division turns the offset into whole hours before it is added: 3600000 gives
            // 1, so a city zone of 1.0 becomes 2.0.
            tZone += dstOffset / 3600000;
            Log.e("tZone", "" + tZone);
        }catch (ArithmeticException e){
            //nothing
        }

        //Default dst settings
        if (preferencesHelper.isDefaultDstSettings()) {
            // The default-DST preference adds another hour on top, so the 2.0 above would become
            // 3.0.
            tZone = tZone + 1;
        }
        // Yields one string per PrayTime slot, in the same seven-entry order as the offsets.
        ArrayList<String> prayerTimes = prayers.getPrayerTimes(calendar, currentCity.getLatitude(), currentCity.getLongitude(), tZone);

        String[] prayerNames = getResources().getStringArray(R.array.listPrayersName);
        ArrayList<String> prayerNameArrayList = new ArrayList<>();
        Collections.addAll(prayerNameArrayList, prayerNames);

        // Flags are indexed like the PrayTime slots, so index i below matches both lists.
        ArrayList<Boolean> boolVals = getArrayAlarm();
        // The list is put in place only once full, since the countdown may read it meanwhile.
        ArrayList<PrayerTime> prayerTimeList = new ArrayList<>();
        // The names array must not have more entries than prayerTimes and boolVals, or get(i)
        // throws. Index 4 is skipped, so every list position after it shifts down by one.
        for (int i = 0; i < prayerNameArrayList.size(); i++) {
            //Sunset is not listed
            if (i == 4) {
                continue;
            }

            PrayerTime prayerTime = new PrayerTime(
                    prayerNameArrayList.get(i),
                    prayerTimes.get(i), boolVals.get(i)
            );

            prayerTimeList.add(prayerTime);
        }
        prayerTimeArrayList = prayerTimeList;
    }

    /**
     * Fills both date lines for today plus currentDay; it runs on the UI thread from onPreExecute.
     */
    private void showDateView(int currentDay) {
        Functions functions = new Functions();

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, currentDay);
        Date nextDate = calendar.getTime();

        // The Hijri date is shifted by the user's Islamic-date adjustment in days, on top of
        // currentDay. With currentDay 1 and an adjustment of -1, the Hijri line shows today's
        // Hijri date while the Gregorian line shows tomorrow.
        Integer hijriOffset = Integer.valueOf(preferencesHelper.getSettingIslamicDate());
        DateTime dateTime = new DateTime();
        dateTime = dateTime.plusDays(currentDay + hijriOffset).withChronology(IslamicChronology.getInstance());

        String[] months = getResources().getStringArray(R.array.listArabicMonths);

        String language = preferencesHelper.getDefaultLanguage();

        String dateArabic;
        if (!language.isEmpty()) {
            dateArabic = dateTime.toString(DateTimeFormat.forPattern("dd MMM yyyy").withLocale(new Locale(language)));
        } else {

            dateArabic = dateTime.toString(DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.getDefault()));
        }

        // The string is split on spaces and its middle part is parsed as an integer, so the month
        // has to come out as a number. It is then replaced with its name from listArabicMonths
        // through getMonthHijri, and the join leaves one trailing space.
        String[] d = dateArabic.split(" ");
        d[1] = functions.getMonthHijri(months, Integer.parseInt(d[1]));
        String arabicDateFinal = "";
        for (String s : d) {
            arabicDateFinal += s + " ";
        }

        // Only the Gregorian line differs by language; every branch sets the Hijri line the same
        // way.
        if (!language.isEmpty()) {
            switch (language) {
                case "ar":
                case "ur":
                case "fa":
                    // For these languages the Gregorian line is formatted in the chosen language
                    // and passed through ArabicUtilities.reshape.
                    dateTextView.setText(ArabicUtilities.reshape(new SimpleDateFormat("EEEE dd MMM yyyy", new Locale(language)).format(nextDate)));
                    arabicDateTextView.setText(arabicDateFinal);
                    break;
                default:
                    dateTextView.setText(new SimpleDateFormat("EEEE dd MMM yyyy", new Locale(language)).format(nextDate));
                    arabicDateTextView.setText(arabicDateFinal);
                    break;
            }
        } else {
            dateTextView.setText(new SimpleDateFormat("EEEE dd MMM yyyy", Locale.getDefault()).format(nextDate));
            arabicDateTextView.setText(arabicDateFinal);
        }
    }

    /**
     * Binds a new adapter over the given list, with this activity as the callback for alarm
     * toggles and offset taps, and reveals the list that onPreExecute hid.
     */
    public void showPrayersTimes(ArrayList<PrayerTime> prayerTimes) {


        if (mActivity != null) {
            PrayerTimeAdapter prayerTimeAdapter = new PrayerTimeAdapter(mActivity, prayerTimes, this);
            listView_prayer.setAdapter(prayerTimeAdapter);
        }

        listView_prayer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the system chooser with plain text that holds the app's store link, built from its
     * package name.
     */
    public void shareAction() {

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBody = "http://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent, "Share via"));
    }




    /**
     * Each handled item still falls through to the super call, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_search:
                openSearchDialog();
                break;

            case R.id.action_share:
                shareAction();
                break;

            case R.id.action_mosque:
                startActivity(new Intent(mActivity, MosqueActivity.class));
                break;

            case android.R.id.home:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_prayer, menu);
        return true;
    }

    /**
     * One flag per PrayTime slot, seven in all. Sunrise and sunset are fixed to false because they
     * have no alarm preference.
     */
    private ArrayList<Boolean> getArrayAlarm() {
        ArrayList<Boolean> arrayFlags = new ArrayList<>();
        arrayFlags.add(preferencesHelper.isAlarmFajrEnable());
        //Chorok
        arrayFlags.add(false);
        arrayFlags.add(preferencesHelper.isAlarmDohrEnable());
        arrayFlags.add(preferencesHelper.isAlarmAsrEnable());
        //Sunset
        arrayFlags.add(false);
        arrayFlags.add(preferencesHelper.isAlarmMaghrebEnable());
        arrayFlags.add(preferencesHelper.isAlarmIchaeEnable());

        return arrayFlags;
    }

    /**
     * prayerID is a list position, not a PrayTime slot, so 4 here is Maghrib; position 1 and
     * unknown IDs change nothing. The list is then rebound without recomputing the times.
     */
    @Override
    public void setPrayerAlarm(int prayerID, boolean isEnable) {

        Log.e("setPrayerAlarm", prayerID + " " + isEnable);

        switch (prayerID) {
            case 0:
                preferencesHelper.setAlarmFajr(isEnable);
                break;
            case 2:
                preferencesHelper.setAlarmDohr(isEnable);
                break;
            case 3:
                preferencesHelper.setAlarmAsr(isEnable);
                break;
            case 4:
                preferencesHelper.setAlarmMaghreb(isEnable);
                break;
            case 5:
                preferencesHelper.setAlarmIchae(isEnable);
                break;
            default:
                break;
        }
        showPrayersTimes(prayerTimeArrayList);
    }

    /**
     * Returns the stored offset in minutes for a list position, or 0 for position 1 and unknown
     * values, using the same mapping as setPrayerAlarm.
     */
    private int getOffset(int prayerID) {

        switch (prayerID) {
            case 0:
                return preferencesHelper.getOffsetFajr();

            case 2:
                return preferencesHelper.getOffsetDohr();

            case 3:
                return preferencesHelper.getOffsetAsr();

            case 4:
                return preferencesHelper.getOffsetMaghrib();

            case 5:
                return preferencesHelper.getOffsetIchae();

            default:
                return 0;
        }
    }

    /**
     * Launched with startActivity, so its outcome does not come back through onActivityResult.
     */
    private void openSearchDialog() {

        startActivity(new Intent(mActivity, SearchLocationDialog.class));
    }

    /**
     * Sends the list position, its localized name and its current offset. A RESULT_OK reply
     * restarts the task in onActivityResult.
     */
    @Override
    public void openOffsetDialog(int prayerID) {

        Intent intent = new Intent(mActivity, OffsetPrayerDialogActivity.class);
        intent.putExtra("prayerIndex", prayerID);
        intent.putExtra("prayerName", getPrayerName(prayerID));
        intent.putExtra("offsetValue", getOffset(prayerID));
        startActivityForResult(intent, GlobalVariables.request_code_offset);
    }


    /**
     * Shows which calculation settings are in effect. The settings button opens the preferences
     * screen with request code 1000, which onActivityResult handles by reloading.
     */
    private void openInfoConfigDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.title_info_config));
        builder.setMessage(getCurrentConfigMessage())
                .setCancelable(true)
                .setNegativeButton(getString(R.string.title_btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.title_btn_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mActivity, PreferencesPrayerTime.class);
                        startActivityForResult(intent, 1000);
                    }
                });

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Takes the same branch as getPrayersTimes, so the dialog names the method, Asr rule and
     * latitude rule that the calculation applies.
     */
    private String getCurrentConfigMessage() {
        StringBuilder config = new StringBuilder();

        // Only used for its Shafii and no-adjustment values in the default branch.
        PrayTime prayers = new PrayTime();

        config.append(getString(R.string.title_info_config_header));
        config.append("\n");
        config.append("\n");

        if (preferencesHelper.isCustomPrayerSettings()) {
            config.append(getString(R.string.title_info_config_organization, getSelectedPrayerMethod(Integer.parseInt(preferencesHelper.getDefaultOrganizationMethod()))));
            config.append("\n");
            config.append(getString(R.string.title_info_config_asr, getSelectedJuristicMethod(Integer.parseInt(preferencesHelper.getDefaultJuristicMethod()))));
            config.append("\n");
            config.append(getString(R.string.title_info_config_latitude, getSelectedLatitudeMethod(Integer.parseInt(preferencesHelper.getDefaultAdjustHighLats()))));
        } else {
            config.append(getString(R.string.title_info_config_organization, getSelectedPrayerMethod(currentCity.getMethod())));
            config.append("\n");
            config.append(getString(R.string.title_info_config_asr, getSelectedJuristicMethod(prayers.getShafii())));
            config.append("\n");
            config.append(getString(R.string.title_info_config_latitude, getSelectedLatitudeMethod(prayers.getNone())));
        }

        config.append("\n");
        config.append("\n");
        config.append(getString(R.string.title_info_config_footer));

        return config.toString();
    }

    /**
     * Maps a list position to its localized name; unknown positions give an empty string.
     */
    private String getPrayerName(int prayerID) {
        switch (prayerID) {
            case 0:
                return getResources().getString(R.string.title_pref_settings_prayer_time_fajr);

            case 1:
                return getResources().getString(R.string.title_pref_settings_prayer_time_chorok);

            case 2:
                return getResources().getString(R.string.title_pref_settings_prayer_time_dohr);

            case 3:
                return getResources().getString(R.string.title_pref_settings_prayer_time_asr);

            case 4:
                return getResources().getString(R.string.title_pref_settings_prayer_time_maghrib);

            case 5:
                return getResources().getString(R.string.title_pref_settings_prayer_time_ichae);

            default:
                return "";
        }
    }

    /**
     * Returns the entry at index method, or an empty string when method is negative or not below
     * the array length. The next two methods work the same way on their own arrays.
     */
    public String getSelectedPrayerMethod(int method) {

        String[] listMethods = getResources().getStringArray(R.array.calculationMethodList);

        for (int i = 0; i < listMethods.length; i++) {
            if (i == method) {
                return listMethods[i];
            }
        }
        return "";
    }

    public String getSelectedJuristicMethod(int method) {
        String[] listMethods = getResources().getStringArray(R.array.juristicMethodList);

        for (int i = 0; i < listMethods.length; i++) {
            if (i == method) {
                return listMethods[i];
            }
        }

        return "";
    }

    public String getSelectedLatitudeMethod(int method) {

        String[] listMethods = getResources().getStringArray(R.array.latitudeMethodList);

        for (int i = 0; i < listMethods.length; i++) {
            if (i == method) {
                return listMethods[i];
            }
        }

        return "";
    }


    /**
     * Walks the list in order and returns the first position whose time, placed on today's date,
     * is later than now, or -1 when all of them have passed. Each parsed string fixes only the
     * hour and minute, and entries that fail to parse are skipped.
     */
    private int getNextPrayerPos() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int pos = -1;

        for (PrayerTime prayerTime : prayerTimeArrayList) {
            pos++;
            try {
                Date date1 = sdf.parse(prayerTime.getPrayerTime());

                Calendar calendarPrayer = Calendar.getInstance();
                calendarPrayer.set(Calendar.MINUTE, date1.getMinutes());
                calendarPrayer.set(Calendar.SECOND, 0);
                //Time format
                if (preferencesHelper.getDefaultTimeFormat().equals("2")) {
                    calendarPrayer.set(Calendar.HOUR, date1.getHours());
                    if (pos > 2 || pos == 2 && date1.getHours() < 11) {
                        calendarPrayer.set(Calendar.AM_PM, Calendar.PM);
                    } else {
                        calendarPrayer.set(Calendar.AM_PM, Calendar.AM);
                    }
                } else {
                    calendarPrayer.set(Calendar.HOUR_OF_DAY, date1.getHours());
                }

                // A prayer whose minute has already started counts as passed, because its seconds
                // are set to 0.
                if (calendar.before(calendarPrayer)) {
                    return pos;
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Milliseconds from now until the given time on tomorrow's date, using the same 12-hour rule.
     * It is called when every prayer today has passed, so the countdown reuses today's Fajr time
     * on tomorrow's date. It returns 0 if parsing fails.
     */
    private long getTomorrowDiffInMilliSecond(String strPrayerTime, int pos) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        long dif = 0;
        try {
            Date todayDate = sdf.parse(strPrayerTime);

            Calendar tomorrowDate = Calendar.getInstance();
            tomorrowDate.add(Calendar.DATE, 1);
            tomorrowDate.set(Calendar.MINUTE, todayDate.getMinutes());
            tomorrowDate.set(Calendar.SECOND, 0);
            //Time format
            if (preferencesHelper.getDefaultTimeFormat().equals("2")) {
                tomorrowDate.set(Calendar.HOUR, todayDate.getHours());
                if (pos > 2 || pos == 2 && todayDate.getHours() < 11) {
                    tomorrowDate.set(Calendar.AM_PM, Calendar.PM);
                } else {
                    tomorrowDate.set(Calendar.AM_PM, Calendar.AM);
                }
            } else {
                tomorrowDate.set(Calendar.HOUR_OF_DAY, todayDate.getHours());
            }

            dif = tomorrowDate.getTimeInMillis() - calendar.getTimeInMillis();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return dif;
    }

    /**
     * Milliseconds from now until the given time today. Callers pass only positions that
     * getNextPrayerPos found to lie ahead, so the result is positive; it returns 0 if parsing
     * fails.
     */
    private long getDiffInMilliSecond(String strPrayerTime, int pos) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        long dif = 0;
        try {
            Date todayDate = sdf.parse(strPrayerTime);

            Calendar todayDateCalendar = Calendar.getInstance();
            todayDateCalendar.set(Calendar.MINUTE, todayDate.getMinutes());
            todayDateCalendar.set(Calendar.SECOND, 0);
            //Time format
            if (preferencesHelper.getDefaultTimeFormat().equals("2")) {
                todayDateCalendar.set(Calendar.HOUR, todayDate.getHours());
                if (pos > 2 || pos == 2 && todayDate.getHours() < 11) {
                    todayDateCalendar.set(Calendar.AM_PM, Calendar.PM);
                } else {
                    todayDateCalendar.set(Calendar.AM_PM, Calendar.AM);
                }
            } else {
                todayDateCalendar.set(Calendar.HOUR_OF_DAY, todayDate.getHours());
            }

            dif = todayDateCalendar.getTimeInMillis() - calendar.getTimeInMillis();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return dif;
    }

    /**
     * Cancels any running countdown, then names the next prayer and counts down to it. When no
     * prayer is left today, it counts down to the first list entry on tomorrow's date.
     */
    private void showNextPrayerDetail() {
        cancelTimer();
        int nextPrayerPos = getNextPrayerPos();
        if (nextPrayerPos > -1) {
            nextPrayerNameTextView.setText(prayerTimeArrayList.get(nextPrayerPos).getPrayerName());
            nextPrayerTimeTextView.setText(prayerTimeArrayList.get(nextPrayerPos).getPrayerTime());
            showCountDown(getDiffInMilliSecond(prayerTimeArrayList.get(nextPrayerPos).getPrayerTime(), nextPrayerPos));
        } else {
            nextPrayerNameTextView.setText(prayerTimeArrayList.get(0).getPrayerName());
            nextPrayerTimeTextView.setText(prayerTimeArrayList.get(0).getPrayerTime());
            showCountDown(getTomorrowDiffInMilliSecond(prayerTimeArrayList.get(0).getPrayerTime(), 0));
        }
    }

    /**
     * Starts a countdown with one-second ticks; it is created on the UI thread, so its callbacks
     * may update views.
     */
    private void showCountDown(long millis) {

        mCountDown = new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {

                // Splits the remainder into hours, minutes and seconds. 3725000 ms gives 1 h, 62 -
                // 60 = 2 m and 3725 - 3720 = 5 s, shown as 01h:02m:05s. Hours are not capped at
                // 23.
                String hms = String.format(Locale.FRENCH, "%02dh:%02dm:%02ds",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                nextPrayerRestTextView.setText(hms);
            }

            public void onFinish() {

                nextPrayerRestTextView.setText("Athan!");

                // After ten seconds the next prayer is looked up again, which cancels this timer
                // and starts a new one; onDestroy removes the posted runnable.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        showNextPrayerDetail();
                    }
                };
                handler.postDelayed(r, 10 * 1000);
            }

        }.start();


    }

    /**
     * Stops only the current countdown; a restart that onFinish has already posted stays queued on
     * handler.
     */
    private void cancelTimer() {
        if (mCountDown != null) {
            mCountDown.cancel();
        }
    }


    /**
     * Cancels an unfinished task. AsyncTask does not call onPostExecute for a cancelled task, so
     * that task's result never reaches the screen.
     */
    private void cancelPrayerTimeTask() {
        if (prayerTimeTask != null && prayerTimeTask.getStatus() != AsyncTask.Status.FINISHED) {
            prayerTimeTask.cancel(true);
        }
    }

    /**
     * Every reload goes through here, so a new reload replaces a pending one instead of running
     * alongside it.
     */
    private void startPrayerTimeTask() {
        cancelPrayerTimeTask();
        prayerTimeTask = new PrayerTimeTask();
        prayerTimeTask.execute();
    }

    /**
     * Releases everything the screen started: the receiver registered in onCreate, the running
     * task, the countdown and any posted restart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        /** Unregister the Broadcast receiver     */
        mActivity.unregisterReceiver(mMessageUpdateReceiver);
        cancelPrayerTimeTask();
        cancelTimer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs one reload: onPreExecute and onPostExecute run on the UI thread, and getPrayersTimes
     * runs on a worker thread. It takes no arguments and its result is always null.
     */
    public class PrayerTimeTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prayerProgressBar.setVisibility(View.VISIBLE);
            listView_prayer.setVisibility(View.INVISIBLE);
            showDateView(currentDay);

        }

        @Override
        protected String doInBackground(String... strings) {
            getPrayersTimes();
            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            // Reads the list that doInBackground has just stored.
            showPrayersTimes(prayerTimeArrayList);

            prayerProgressBar.setVisibility(View.INVISIBLE);

            //show next prayer
            if (currentDay == 0) {
                showNextPrayerDetail();
                new PrayAlarm(mActivity).getNextPrayerAlarm();
            }

        }
    }
}
