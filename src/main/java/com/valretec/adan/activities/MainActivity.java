/*
 * Runs the home dashboard of a prayer-time app: it shows the saved city, the Hijri date, the next
 * prayer with a live countdown, and a grid of buttons that open the other screens.
 * getDefaultLocation loads the city into currentCity, and PrayerTimeTask then computes the day's
 * times off the UI thread into prayerTimeArrayList. On the UI thread, showNextPrayerDetail picks
 * the next entry and starts a CountDownTimer that re-arms itself through the handler, and the same
 * list is passed on to schedule alarms. A location broadcast or a return from settings reruns that
 * load-enable-compute sequence. Each feature button shows a loaded interstitial if there is one,
 * and the screen itself opens from the ad's close callback, so both paths reach it.
 */
package com.valretec.adan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.rampo.updatechecker.UpdateChecker;
import com.valretec.adan.R;
import com.valretec.adan.dialogs.ExitDialogActivity;
import com.valretec.adan.dialogs.SearchLocationDialog;
import com.valretec.adan.models.City;
import com.valretec.adan.models.PrayerTime;
import com.valretec.adan.settings.PreferencesGlobal;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.Debug;
import com.valretec.adan.utils.Functions;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PrayAlarm;
import com.valretec.adan.utils.PrayTime;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DatabaseHelper;
import com.valretec.adan.utils.helper.DbHelperPrayer;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;

/**
 * Implements ExitDialogActivity.ExitInterface so the exit dialog shown on back press can call
 * exit() to close this screen.
 */
public class MainActivity extends AppCompatActivity implements ExitDialogActivity.ExitInterface {

    static {
        // Runs once per process when the class loads, before any instance inflates its layout, so
        // the vector-based icons set on the image buttons can load through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Same object as this; the anonymous listeners and inner tasks use it when they need a Context
     * or Activity.
     */
    private Activity mActivity = this;
    /**
     * Built in onCreate with this activity as the exit callback; onBackPressed shows it instead of
     * leaving directly.
     */
    ExitDialogActivity exitDialogActivity;
    private TextView nextPrayerNameTextView;
    private TextView nextPrayerRestTextView;
    private TextView nextPrayerTimeTextView;
    private ImageView logoImageView;

    /**
     * Most of these start disabled in onCreate and are enabled in two groups: qibla, daily,
     * monthly and settings by enableActions, and adkar, tasbih, quran and masjid once
     * CreateDatabaseTask finishes. The adhan button is not disabled.
     */
    private ImageButton qiblaImageButton, adhanImageButton, tasbihImageButton, prayerDayImageButton,
            prayerMonthImageButton, settingImageButton, adkarImageButton, quranImageButton, masjidImageButton;

    private TextView arabicDateTextView;
    private TextView locationNameTextView;
    /**
     * Starts as an empty City and is replaced by getDefaultLocation; getPrayersTimes reads its
     * method, coordinates and time zone on the background thread, so the city must be loaded
     * before the task starts.
     */
    private City currentCity = new City();
    /**
     * The single countdown that writes to nextPrayerRestTextView; showCountDown replaces it and
     * cancelTimer stops it, so no two timers update the label at once.
     */
    private CountDownTimer mCountDown;
    // Holds the restart that follows a finished countdown, so onDestroy can drop it.
    private final Handler handler = new Handler();
    /**
     * Written by getPrayersTimes in the background and read on the UI thread for the next prayer,
     * the countdown and the alarms; entries are in prayer order, which the AM/PM rule depends on.
     */
    private ArrayList<PrayerTime> prayerTimeArrayList = new ArrayList<>();

    /**
     * Listens for the location-change broadcast from the location screens and reruns the same
     * reload sequence as a return from settings: city label, enabled buttons, then a fresh
     * prayer-time calculation.
     */
    private BroadcastReceiver mMessageUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("mMessageUpdateReceiver", "MainActivity,mMessageUpdateReceiver : Action : " + action);
            // An intent without an action cannot match the filter's action, so it is ignored
            // rather than compared.
            if (action == null) {
                return;
            }
            // getDefaultLocation runs first, so the new task reads the new city rather than the
            // old one.
            if (action.equals(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION)) {
                getDefaultLocation();
                enableActions();
                startPrayerTimeTask();
            }
        }
    };
    /**
     * One primary interstitial per feature button, each loaded once in initInterstitial; the click
     * handlers check isLoaded before showing.
     */
    private PublisherInterstitialAd prayerInterstitialAd, monthlyInterstitialAd, adkarInterstitialAd, tasbihInterstitialAd, qiblaInterstitialAd, quranInterstitialAd, namesInterstitialAd, athanInterstitialAd;
    /**
     * Fallback interstitials that stay null until the matching primary ad reports a load failure;
     * the click handlers null-check them for that reason.
     */
    private InterstitialAd fbAthanInterstitialAd, fbNamesInterstitialAd, fbQiblaInterstitialAd, fbTasbihInterstitialAd, fbAdkarInterstitialAd,
            fbMonthlyInterstitialAd, fbPrayerInterstitialAd, fbQuranInterstitialAd;
    /**
     * The most recent calculation task; startPrayerTimeTask cancels it before replacing it, so an
     * older run cannot overwrite newer results.
     */
    private PrayerTimeTask prayerTimeTask;
    private PreferencesHelper preferencesHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before any resource is read, so strings and
        // layouts follow the language chosen in the app rather than only the device language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1000 comes from the settings button. Location, calculation method,
            // offsets or language-related choices may have changed there, so the screen redoes the
            // full refresh in the same order as onCreate.
            case 1000:
                // The Hijri day correction may have changed in the settings too.
                showDateView(0);
                getDefaultLocation();
                enableActions();
                startPrayerTimeTask();
                break;
            // A result for request code 2000 closes the dashboard as well.
            case 2000:
                finish();
                break;
            // Request code 10000 is the overlay-permission settings screen opened from
            // showOverLayDialog; the toast reports the state found on return, whichever way the
            // user left it.
            case 10000:
                // The overlay check only exists from API 23, so older devices get no toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        Toast.makeText(MainActivity.this, R.string.msg_overlays_refused, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, R.string.msg_overlays_accepted, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout and views come before any button setup, and
        // preferencesHelper must exist before showDateView and getDefaultLocation read
        // preferences.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferencesHelper = new PreferencesHelper(mActivity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        initViews();
        // The interstitials start loading at creation so they have time to be ready by the user's
        // first tap.
        initInterstitial();
        preferencesHelper = new PreferencesHelper(this);
        exitDialogActivity = new ExitDialogActivity(mActivity, this);

        // Picks a header image by the current hour of day, from 0 to 23. Ranges: 5 to 6, 7 to 10,
        // 11 to 17, 18 to 19, and everything else (20 to 4) falls to the last image. For example,
        // at 19 the fourth branch applies, and at 3 the final else applies.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("HH");
        int currentTime = Integer.parseInt(simpleDateformat.format(new Date()));
        if (currentTime >= 5 && currentTime <= 6) {

            logoImageView.setImageResource(R.drawable.dash_widget_0);

        } else if (currentTime >= 7 && currentTime < 11) {

            logoImageView.setImageResource(R.drawable.dash_widget_1);

        } else if (currentTime >= 11 && currentTime < 18) {

            logoImageView.setImageResource(R.drawable.dash_widget_2);

        } else if (currentTime >= 18 && currentTime < 20) {

            logoImageView.setImageResource(R.drawable.dash_widget_4);

        } else {

            logoImageView.setImageResource(R.drawable.dash_widget_5);

        }
        // The four buttons that need a location get their disabled-look icons; enableActions swaps
        // in the normal icons later.
        prayerDayImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_prayers_disabled));
        qiblaImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_hisnul_disabled));
        settingImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_settings_disabled));
        prayerMonthImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_timetable_disabled));
        adhanImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_athan));
        tasbihImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_tasbih));
        adkarImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_duas));
        quranImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_quran));
        masjidImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_masajid));

        // These stay disabled until their data is ready, so a tap cannot open a screen before the
        // database or the location exists.
        adkarImageButton.setEnabled(false);
        tasbihImageButton.setEnabled(false);
        quranImageButton.setEnabled(false);
        masjidImageButton.setEnabled(false);
        qiblaImageButton.setEnabled(false);
        prayerDayImageButton.setEnabled(false);
        prayerMonthImageButton.setEnabled(false);
        settingImageButton.setEnabled(false);


        // Fills the adsBanner view with the banner unit for this screen.
        new AdsHelper(this).showBannerAds(findViewById(R.id.adsBanner), true, getString(R.string.admob_banner_main));
        // The date, location label and prayer-time task run on every launch; when no location is
        // stored yet, the label and times come from whatever getLocationBD returns.
        showDateView(0);
        getDefaultLocation();
        startPrayerTimeTask();
        // The execute argument is ignored by doInBackground; only its completion matters, since it
        // enables the database-backed buttons.
        new CreateDatabaseTask().execute("");

        // On the first run the location search opens instead of enabling the buttons; once a city
        // is picked, the location broadcast to mMessageUpdateReceiver enables them.
        if (preferencesHelper.isFirstTime()) {

            showLocationDialog();

        } else {

            enableActions();
        }
        // Registered once here, as onDestroy unregisters it; the location screens send the
        // broadcast while this activity is paused behind them.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        registerReceiver(mMessageUpdateReceiver, updateFilter);
    }

    /**
     * Enables the location-dependent buttons and then runs startup prompts. It is called from
     * onCreate, from the settings result and from the location broadcast, so the overlay prompt
     * and rating check can run more than once per session.
     */
    private void enableActions() {

        qiblaImageButton.setEnabled(true);
        prayerDayImageButton.setEnabled(true);
        prayerMonthImageButton.setEnabled(true);
        settingImageButton.setEnabled(true);
        qiblaImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_hisnul));
        prayerDayImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_prayers));
        prayerMonthImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_timetable));
        settingImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dash_icon_settings));
        // From API 23, a missing overlay permission leads to the explanation dialog; only when it
        // is already granted does the update check start. Below API 23, neither runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(mActivity)) {

                showOverLayDialog();
            } else {

                new UpdateChecker(this).start();
            }
        }

        // Runs every time the buttons are enabled; the rating library itself decides whether a
        // prompt actually appears.
        showRateDialog();

    }

    /**
     * Configures the rating prompt (no minimum install days, three launches, a remind interval of
     * 2, and a "later" button) and then asks the library to show it if its conditions are met.
     */
    private void showRateDialog() {

        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

    }

    /**
     * Explains the overlay permission and offers to open the system settings page for it; the
     * answer comes back through onActivityResult with request code 10000.
     */
    private void showOverLayDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.dialog_message_overlays)
                .setTitle(R.string.dialog_title_overlays);
        builder.setPositiveButton(R.string.btn_go_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The package: URI points the settings page at this app's own entry.
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, 10000);
            }
        });
        // Declining only shows a toast; the dialog comes back the next time enableActions runs
        // without the permission.
        builder.setNegativeButton(R.string.btn_not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(mActivity, R.string.msg_overlays_refused, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Looks up every view from activity_main; it must run after setContentView and before anything
     * in onCreate touches a view.
     */
    private void initViews() {
        locationNameTextView = findViewById(R.id.tv_prayer_location);
        nextPrayerNameTextView = findViewById(R.id.tv_next_prayer_name);
        nextPrayerTimeTextView = findViewById(R.id.tv_next_prayer_time);
        nextPrayerRestTextView = findViewById(R.id.tv_next_prayer_rest);
        arabicDateTextView = findViewById(R.id.tv_prayer_arabic_date);
        logoImageView = findViewById(R.id.iv_logo);
        qiblaImageButton = findViewById(R.id.ib_qibla);
        adhanImageButton = findViewById(R.id.ib_other_apps);
        tasbihImageButton = findViewById(R.id.ib_tasabih);
        prayerDayImageButton = findViewById(R.id.ib_times);
        prayerMonthImageButton = findViewById(R.id.ib_calendar);
        settingImageButton = findViewById(R.id.ib_settings);
        adkarImageButton = findViewById(R.id.ib_categories);
        quranImageButton = findViewById(R.id.ib_quran);
        masjidImageButton = findViewById(R.id.ib_masjid);

        // Listeners are attached here so that each button field is already assigned when its
        // listener is set.
        initListeners();
    }

    /**
     * Seven buttons follow one rule: show the primary interstitial if it is loaded, else the
     * fallback if it exists and is loaded, else open the screen at once. When an ad is shown, its
     * close or dismiss callback opens the same screen, so the user reaches it either way.
     */
    private void initListeners() {
        masjidImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check matters for the fallback fields, which are created only after a
                // primary ad fails; the primary fields are set in initInterstitial before any
                // click can arrive.
                if (namesInterstitialAd != null && namesInterstitialAd.isLoaded()) {
                    namesInterstitialAd.show();
                } else if (fbNamesInterstitialAd != null && fbNamesInterstitialAd.isAdLoaded()) {
                    fbNamesInterstitialAd.show();
                } else {
                    // With no ad ready, the screen opens directly and no ad callback runs, so the
                    // screen opens exactly once.
                    startActivity(new Intent(mActivity, NameActivity.class));
                }
            }
        });

        quranImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quranInterstitialAd != null && quranInterstitialAd.isLoaded()) {
                    quranInterstitialAd.show();
                } else if (fbQuranInterstitialAd != null && fbQuranInterstitialAd.isAdLoaded()) {
                    fbQuranInterstitialAd.show();
                } else {
                    startActivity(new Intent(mActivity, QuranActivity.class));
                }
            }
        });

        adkarImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adkarInterstitialAd != null && adkarInterstitialAd.isLoaded()) {
                    adkarInterstitialAd.show();
                } else if (fbAdkarInterstitialAd != null && fbAdkarInterstitialAd.isAdLoaded()) {
                    fbAdkarInterstitialAd.show();
                } else {
                    startActivity(new Intent(mActivity, CategoryActivity.class));
                }
            }
        });

        qiblaImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qiblaInterstitialAd != null && qiblaInterstitialAd.isLoaded()) {
                    qiblaInterstitialAd.show();
                } else if (fbQiblaInterstitialAd != null && fbQiblaInterstitialAd.isAdLoaded()) {
                    fbQiblaInterstitialAd.show();
                } else {
                    startActivity(new Intent(mActivity, QiblaActivity.class));
                }
            }
        });

        tasbihImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tasbihInterstitialAd != null && tasbihInterstitialAd.isLoaded()) {
                    tasbihInterstitialAd.show();
                } else if (fbTasbihInterstitialAd != null && fbTasbihInterstitialAd.isAdLoaded()) {
                    fbTasbihInterstitialAd.show();
                } else {

                    startActivity(new Intent(mActivity, TasabihActivity.class));
                }
            }
        });

        prayerDayImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (prayerInterstitialAd != null && prayerInterstitialAd.isLoaded()) {
                    prayerInterstitialAd.show();
                } else if (fbPrayerInterstitialAd != null && fbPrayerInterstitialAd.isAdLoaded()) {
                    fbPrayerInterstitialAd.show();
                } else {
                    startActivity(new Intent(mActivity, PrayerActivity.class));
                }
            }
        });

        prayerMonthImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monthlyInterstitialAd != null && monthlyInterstitialAd.isLoaded()) {
                    monthlyInterstitialAd.show();
                } else if (fbMonthlyInterstitialAd != null && fbMonthlyInterstitialAd.isAdLoaded()) {
                    fbMonthlyInterstitialAd.show();
                } else {
                    startActivity(new Intent(mActivity, MonthActivity.class));
                }
            }
        });

        adhanImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (athanInterstitialAd != null && athanInterstitialAd.isLoaded()) {
                    athanInterstitialAd.show();
                } else if (fbAthanInterstitialAd != null && fbAthanInterstitialAd.isAdLoaded()) {
                    fbAthanInterstitialAd.show();
                } else {
                    startActivity(new Intent(mActivity, AdhanListActivity.class));
                }
            }
        });

        // Settings has no interstitial and is opened for a result, so returning from it triggers
        // the refresh in onActivityResult.
        settingImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent settings = new Intent(mActivity, PreferencesGlobal.class);
                // Request code 1000 is the value onActivityResult matches for this return.
                startActivityForResult(settings, 1000);
            }
        });
    }

    /**
     * Creates and starts loading all eight primary interstitials, one per ad-gated button. Each
     * method also wires the fallback and the screen to open after the ad.
     */
    private void initInterstitial() {

        showPrayerAds();
        showMonthlyAds();
        showAdkarAds();
        showTasbihAds();
        showQiblaAds();
        showQuranAds();
        showNamesAds();
        showAthanAds();
    }

    /**
     * Sets up the ad in front of the adhan list. It loads the primary unit; on failure it builds
     * and loads the fallback; both ads open AdhanListActivity when they close.
     */
    private void showAthanAds() {
        athanInterstitialAd = new PublisherInterstitialAd(mActivity);
        athanInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_athan));
        // The request marks GlobalVariables.debug_phone as a test device, so that device receives
        // test ads for this unit.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
        athanInterstitialAd.loadAd(adRequest);
        athanInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // All fallbacks share one placement id string, while each primary has its own unit
                // id.
                fbAthanInterstitialAd = new InterstitialAd(mActivity, getString(R.string.facebook_interstitial_id));
                // Set listeners for the Interstitial Ad
                fbAthanInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        startActivity(new Intent(mActivity, AdhanListActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                // Loading starts right after the listener is set; onAdLoaded does nothing, and the
                // click handler polls isAdLoaded instead.
                fbAthanInterstitialAd.loadAd();

            }

            @Override
            public void onAdClosed() {

                startActivity(new Intent(mActivity, AdhanListActivity.class));
            }
        });
    }

    /**
     * Same setup as showAthanAds, for the names button: the names unit id, the fallback on
     * failure, and NameActivity opened when either ad closes.
     */
    private void showNamesAds() {
        namesInterstitialAd = new PublisherInterstitialAd(mActivity);
        namesInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_names));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
        namesInterstitialAd.loadAd(adRequest);
        namesInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                fbNamesInterstitialAd = new InterstitialAd(mActivity, getString(R.string.facebook_interstitial_id));
                // Set listeners for the Interstitial Ad
                fbNamesInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        startActivity(new Intent(mActivity, NameActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                fbNamesInterstitialAd.loadAd();

            }

            @Override
            public void onAdClosed() {

                startActivity(new Intent(mActivity, NameActivity.class));
            }
        });
    }

    /**
     * Same setup for the daily prayer-times button, with PrayerActivity opened after either ad.
     * This one also logs the primary failure and the fallback's error and load events through
     * Debug.
     */
    private void showPrayerAds() {
        prayerInterstitialAd = new PublisherInterstitialAd(mActivity);
        prayerInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_prayer));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
        prayerInterstitialAd.loadAd(adRequest);
        prayerInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Logs the primary failure before the fallback is created, so the log shows when
                // the fallback path starts.
                Debug.e("prayerInterstitialAd", "onAdFailedToLoad");

                fbPrayerInterstitialAd = new InterstitialAd(mActivity, getString(R.string.facebook_interstitial_id));
                // Set listeners for the Interstitial Ad
                fbPrayerInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        startActivity(new Intent(mActivity, PrayerActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Debug.e("fbPrayerInterstitialAd", "onError");

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Debug.e("fbPrayerInterstitialAd", "onAdLoaded");
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                fbPrayerInterstitialAd.loadAd();

            }

            @Override
            public void onAdClosed() {

                startActivity(new Intent(mActivity, PrayerActivity.class));
            }
        });

    }

    /**
     * Same setup for the monthly timetable button, with MonthActivity opened after either ad
     * closes.
     */
    private void showMonthlyAds() {
        monthlyInterstitialAd = new PublisherInterstitialAd(mActivity);
        monthlyInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_month));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
        monthlyInterstitialAd.loadAd(adRequest);
        monthlyInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                fbMonthlyInterstitialAd = new InterstitialAd(mActivity, getString(R.string.facebook_interstitial_id));
                // Set listeners for the Interstitial Ad
                fbMonthlyInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        startActivity(new Intent(mActivity, MonthActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                fbMonthlyInterstitialAd.loadAd();
            }

            @Override
            public void onAdClosed() {

                startActivity(new Intent(mActivity, MonthActivity.class));
            }
        });
    }

    /**
     * Same setup for the adkar button, with CategoryActivity opened after either ad closes.
     */
    private void showAdkarAds() {
        adkarInterstitialAd = new PublisherInterstitialAd(mActivity);
        adkarInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_adkar));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
        adkarInterstitialAd.loadAd(adRequest);
        adkarInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                fbAdkarInterstitialAd = new InterstitialAd(mActivity, getString(R.string.facebook_interstitial_id));
                // Set listeners for the Interstitial Ad
                fbAdkarInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        startActivity(new Intent(mActivity, CategoryActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                fbAdkarInterstitialAd.loadAd();

            }

            @Override
            public void onAdClosed() {
                startActivity(new Intent(mActivity, CategoryActivity.class));
            }
        });

    }

    /**
     * Same setup for the tasbih button, with TasabihActivity opened after either ad closes.
     */
    private void showTasbihAds() {
        tasbihInterstitialAd = new PublisherInterstitialAd(mActivity);
        tasbihInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_tasbih));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
        tasbihInterstitialAd.loadAd(adRequest);
        tasbihInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                fbTasbihInterstitialAd = new InterstitialAd(mActivity, getString(R.string.facebook_interstitial_id));
                // Set listeners for the Interstitial Ad
                fbTasbihInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        startActivity(new Intent(mActivity, TasabihActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                fbTasbihInterstitialAd.loadAd();
            }

            @Override
            public void onAdClosed() {

                startActivity(new Intent(mActivity, TasabihActivity.class));
            }
        });
    }

    /**
     * Same setup for the qibla button, with QiblaActivity opened after either ad closes.
     */
    private void showQiblaAds() {
        qiblaInterstitialAd = new PublisherInterstitialAd(mActivity);
        qiblaInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_qibla));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
        qiblaInterstitialAd.loadAd(adRequest);
        qiblaInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                fbQiblaInterstitialAd = new InterstitialAd(mActivity, getString(R.string.facebook_interstitial_id));
                // Set listeners for the Interstitial Ad
                fbQiblaInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        startActivity(new Intent(mActivity, QiblaActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                fbQiblaInterstitialAd.loadAd();


            }

            @Override
            public void onAdClosed() {

                startActivity(new Intent(mActivity, QiblaActivity.class));
            }
        });
    }

    /**
     * Same setup for the quran button, with QuranActivity opened after either ad closes.
     */
    private void showQuranAds() {

        quranInterstitialAd = new PublisherInterstitialAd(mActivity);
        quranInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_quran));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
        quranInterstitialAd.loadAd(adRequest);
        quranInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                fbQuranInterstitialAd = new InterstitialAd(mActivity, getString(R.string.facebook_interstitial_id));
                // Set listeners for the Interstitial Ad
                fbQuranInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        startActivity(new Intent(mActivity, QuranActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });
                fbQuranInterstitialAd.loadAd();
            }

            @Override
            public void onAdClosed() {

                startActivity(new Intent(mActivity, QuranActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MainActivity.this.finish();
                    MainActivity.this.startActivity(MainActivity.this.getIntent());
                }
        }
    }

    /**
     * Opens the location search as a plain activity with no result; a change of location comes
     * back through the broadcast handled by mMessageUpdateReceiver.
     */
    public void showLocationDialog() {
        startActivity(new Intent(mActivity, SearchLocationDialog.class));

    }

    /**
     * Computes today's prayer times for currentCity and rebuilds prayerTimeArrayList. It runs
     * inside PrayerTimeTask.doInBackground, so it must not touch views; it reads preferences,
     * resources and currentCity.
     */
    public void getPrayersTimes() {
        Debug.e("PRayerFragment", "getPrayersTimes");
        Date date = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding zero days leaves the calendar on today.
        c.add(Calendar.DATE, 0);
        PrayTime prayers = new PrayTime();
        // Custom mode takes the method, Asr juristic rule and high-latitude rule from preferences
        // stored as strings; each must hold an integer, or parseInt throws inside the background
        // task.
        if (preferencesHelper.isCustomPrayerSettings()) {

            prayers.setCalcMethod(Integer.parseInt(preferencesHelper.getDefaultOrganizationMethod()));
            prayers.setAsrJuristic(Integer.parseInt(preferencesHelper.getDefaultJuristicMethod()));
            prayers.setAdjustHighLats(Integer.parseInt(preferencesHelper.getDefaultAdjustHighLats()));

        } else {

            // Without custom settings, the city's own method is used, with the Shafii Asr rule and
            // no high-latitude adjustment, all taken from the calculator's own constants.
            prayers.setCalcMethod(currentCity.getMethod());
            prayers.setAsrJuristic(prayers.getShafii());
            prayers.setAdjustHighLats(prayers.getNone());
        }
        // The stored format code also decides, in getNextPrayerPos and the two diff methods,
        // whether times are read as 12-hour clock values.
        prayers.setTimeFormat(Integer.parseInt(preferencesHelper.getDefaultTimeFormat()));

        // Seven slots in the calculator's output order; positions 1 and 4 get no offset. They line
        // up with the false alarm flags in getArrayAlarm and with the entries the loop below
        // skips.
        int[] prayerOffsets = {preferencesHelper.getOffsetFajr(), 0, preferencesHelper.getOffsetDohr(), preferencesHelper.getOffsetAsr(), 0,
                preferencesHelper.getOffsetMaghrib(), preferencesHelper.getOffsetIchae()};

        prayers.tune(prayerOffsets);

        // Starts from the city's stored zone in hours; the device's current daylight-saving offset
        // is then added on top.
        double timeZone = currentCity.getTimeZone();

        int offsetInMillis = c.get(Calendar.DST_OFFSET);
        Log.e("DST_OFFSET", "" + offsetInMillis);
        try {

            // DST_OFFSET is in milliseconds and the division is between ints, so only whole hours
            // are added. For example, 3,600,000 ms gives 1, so a city zone of 1.0 becomes 2.0.
            double dstHour = offsetInMillis / 3600000;
            timeZone = timeZone + dstHour;

            Log.e("tZone", "" + timeZone);

        } catch (ArithmeticException e) {
        }

        // The user's daylight-saving setting adds one more hour on top of the device offset. In
        // the example above, 2.0 would become 3.0.
        if (preferencesHelper.isDefaultDstSettings()) {
            timeZone++;
        }

        // The result is indexed in the same seven-slot order as prayerOffsets, and each string is
        // later parsed with the "HH:mm" pattern.
        ArrayList<String> prayerTimes = prayers.getPrayerTimes(c, currentCity.getLatitude(),
                currentCity.getLongitude(), timeZone);

        // The name array is walked by index alongside the calculator output and the alarm flags.
        // It therefore needs no more entries than those lists, which have seven slots each.
        String[] listPrayers = getResources().getStringArray(R.array.listPrayersName);
        List<String> listPrayersName = new ArrayList<>();

        Collections.addAll(listPrayersName, listPrayers);

        ArrayList<Boolean> arrayAlarm = getArrayAlarm();

        // A new list is built and only put in place once full. This runs inside doInBackground
        // while the UI thread may still be reading the previous list.
        ArrayList<PrayerTime> prayerTimeList = new ArrayList<>();
        for (int i = 0; i < listPrayersName.size(); i++) {
            // Slots 1 and 4 are left out, so with seven names the list keeps five prayers. That is
            // why list position 1 is the Dhuhr entry used by the AM/PM rule.
            if (i == 1 || i == 4) {
                continue;
            }
            PrayerTime prayerTime = new PrayerTime(listPrayersName.get(i), prayerTimes.get(i), arrayAlarm.get(i));
            prayerTimeList.add(prayerTime);
        }
        prayerTimeArrayList = prayerTimeList;
    }

    /**
     * Returns the alarm on/off flags in the same seven-slot order as the calculator output; slots
     * 1 and 4 are always false because those entries are dropped from the list.
     */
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
     * Reloads the stored city into currentCity and writes the location label. The app's language
     * preference wins; when it is empty, the device language decides the format.
     */
    private void getDefaultLocation() {
        // Replacing currentCity here is what later prayer-time runs see, so callers run this
        // before startPrayerTimeTask.
        currentCity = new DbHelperPrayer(mActivity).getLocationBD();
        String languageToLoad = preferencesHelper.getDefaultLanguage(); // your language
        String languageDefault = Locale.getDefault().getLanguage();
        // For ar, ur and fa, the label puts the Arabic country name first, followed by the city;
        // for fr, the city comes before the French country name; any other language gets the city
        // before the default country name.
        if (!languageToLoad.isEmpty()) {
            switch (languageToLoad) {
                case "ar":
                case "ur":
                case "fa":
                    // When the city has no Arabic name, the plain name stands in, so the label
                    // never shows a null city.
                    if (currentCity.getNameAr() == null) {
                        locationNameTextView.setText(getString(R.string.title_city_country, currentCity.getCountryNameAr(), currentCity.getName()));
                    } else {
                        locationNameTextView.setText(getString(R.string.title_city_country, currentCity.getCountryNameAr(), currentCity.getNameAr()));
                    }
                    break;
                case "fr":
                    locationNameTextView.setText(getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryNameFr()));
                    break;
                default:
                    locationNameTextView.setText(getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryName()));
                    break;
            }
        } else {

            switch (languageDefault) {
                case "ar":
                case "ur":
                case "fa":
                    if (currentCity.getNameAr() == null) {
                        locationNameTextView.setText(getString(R.string.title_city_country, currentCity.getCountryNameAr(), currentCity.getName()));
                    } else {
                        locationNameTextView.setText(getString(R.string.title_city_country, currentCity.getCountryNameAr(), currentCity.getNameAr()));
                    }
                    break;
                case "fr":
                    locationNameTextView.setText(getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryNameFr()));
                    break;
                default:
                    locationNameTextView.setText(getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryName()));
                    break;
            }
        }
    }

    /**
     * Returns the list position of the first prayer still ahead of now today, or -1 once every
     * prayer has passed. For example, at 14:00 with times 04:50, 12:30, 15:45, 18:20 and 19:40 in
     * 24-hour form, position 2 is returned.
     */
    private int getNextPrayerPos() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date now = new Date();
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(now);
        // The counter goes up before the try block, so an entry that fails to parse is skipped
        // without shifting the positions of the entries after it.
        int i = -1;
        for (PrayerTime prayerTime : prayerTimeArrayList) {
            i++;
            try {
                // Only hour and minute are taken from the parsed value; the day comes from
                // calPrayer, which starts at the current date and time.
                Date date = simpleDateFormat.parse(prayerTime.getPrayerTime());
                Calendar calPrayer = Calendar.getInstance();
                calPrayer.set(Calendar.MINUTE, date.getMinutes());
                // Seconds are zeroed so the prayer falls on the start of its minute.
                calPrayer.set(Calendar.SECOND, 0);

                // Format "2" is treated as a 12-hour clock. The parsed hour goes into HOUR, and
                // AM_PM is chosen by list position: position 0 is morning, Dhuhr (1) is morning at
                // 11 and 12 (HOUR 12 with AM is noon) and afternoon from 1 o'clock, and every later
                // one is afternoon. Any other format goes straight into HOUR_OF_DAY.
                // getDiffInMilliSecond and getTomorrowDiffInMilliSecond repeat this rule, and all
                // three must stay in step.
                if (preferencesHelper.getDefaultTimeFormat().equals("2")) {

                    calPrayer.set(Calendar.HOUR, date.getHours());
                    if (i > 1 || i == 1 && date.getHours() < 11) {
                        calPrayer.set(Calendar.AM_PM, Calendar.PM);
                    } else {
                        calPrayer.set(Calendar.AM_PM, Calendar.AM);
                    }
                } else {
                    calPrayer.set(Calendar.HOUR_OF_DAY, date.getHours());
                }

                // A prayer exactly at the current instant is not "before" now in either direction,
                // so it counts as passed and the search moves on.
                if (calNow.before(calPrayer)) {
                    return i;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Shows the name, time and countdown for the next prayer, or for the first prayer of tomorrow
     * when today's are all over. It is called after each calculation and again ten seconds after
     * every countdown ends.
     */
    private void showNextPrayerDetail() {

        // The running timer is stopped first, so the label is not written by two timers counting
        // down to different targets.
        cancelTimer();
        int pos = getNextPrayerPos();
        if (pos > -1) {
            nextPrayerNameTextView.setText(prayerTimeArrayList.get(pos).getPrayerName());
            nextPrayerTimeTextView.setText(prayerTimeArrayList.get(pos).getPrayerTime());
            showCountDown(getDiffInMilliSecond(prayerTimeArrayList.get(pos).getPrayerTime(), pos));
        } else {
            nextPrayerNameTextView.setText(prayerTimeArrayList.get(0).getPrayerName());
            nextPrayerTimeTextView.setText(prayerTimeArrayList.get(0).getPrayerTime());
            showCountDown(getTomorrowDiffInMilliSecond(prayerTimeArrayList.get(0).getPrayerTime(), 0));
        }
    }

    /**
     * Returns the milliseconds from now until the given list entry's time on the next calendar
     * day, or 0 if the string does not parse. For example, at 22:00 with entry 0 at 04:50, the
     * result is about 24,600,000 ms (6 h 50 min).
     */
    private long getTomorrowDiffInMilliSecond(String prayerTime, int i) {

        long diffInMilliSecond = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date now = new Date();
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(now);

        try {

            Date date = simpleDateFormat.parse(prayerTime);
            Calendar calPrayer = Calendar.getInstance();
            // The day is moved forward before the hour and minute are set, so the target lands on
            // tomorrow even for times earlier than now.
            calPrayer.add(Calendar.DATE, 1);
            calPrayer.set(Calendar.MINUTE, date.getMinutes());
            calPrayer.set(Calendar.SECOND, 0);

            // The same 12-hour rule as getNextPrayerPos, applied to the position passed in;
            // showNextPrayerDetail passes 0 here, which always gives AM in that format.
            if (preferencesHelper.getDefaultTimeFormat().equals("2")) {

                calPrayer.set(Calendar.HOUR, date.getHours());
                if (i > 1 || i == 1 && date.getHours() < 11) {
                    calPrayer.set(Calendar.AM_PM, Calendar.PM);
                } else {
                    calPrayer.set(Calendar.AM_PM, Calendar.AM);
                }
            } else {
                calPrayer.set(Calendar.HOUR_OF_DAY, date.getHours());
            }

            diffInMilliSecond = calPrayer.getTimeInMillis() - calNow.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diffInMilliSecond;
    }

    /**
     * Returns the milliseconds from now until the given list entry's time today, or 0 if the
     * string does not parse. It is called with the position found by getNextPrayerPos, so the
     * target lies ahead of now.
     */
    private long getDiffInMilliSecond(String prayerTime, int i) {
        long diffInMilliSecond = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date now = new Date();
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(now);

        try {
            Date date = simpleDateFormat.parse(prayerTime);
            Calendar calPrayer = Calendar.getInstance();
            calPrayer.set(Calendar.MINUTE, date.getMinutes());
            calPrayer.set(Calendar.SECOND, 0);

            // Must give the same AM/PM result as getNextPrayerPos for the same position, or the
            // countdown would aim at a different time than the one chosen as next.
            if (preferencesHelper.getDefaultTimeFormat().equals("2")) {

                calPrayer.set(Calendar.HOUR, date.getHours());
                if (i > 1 || i == 1 && date.getHours() < 11) {
                    calPrayer.set(Calendar.AM_PM, Calendar.PM);
                } else {
                    calPrayer.set(Calendar.AM_PM, Calendar.AM);
                }
            } else {
                calPrayer.set(Calendar.HOUR_OF_DAY, date.getHours());
            }

            diffInMilliSecond = calPrayer.getTimeInMillis() - calNow.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diffInMilliSecond;
    }

    /**
     * Starts a one-second countdown to the given interval and writes the remaining time into
     * nextPrayerRestTextView; the new timer is kept in mCountDown so it can be cancelled later.
     */
    private void showCountDown(long diffInMilliSecond) {

        mCountDown = new CountDownTimer(diffInMilliSecond, 1000) {

            public void onTick(long millisUntilFinished) {

                // Splits the remaining milliseconds into hours, minutes and seconds by subtracting
                // the whole larger units. For example, 3,723,000 ms gives 1 hour, 62 - 60 = 2
                // minutes and 3,723 - 3,720 = 3 seconds, which prints as "01:02:03". The fixed
                // locale keeps the digit characters the same whatever the device locale.
                String hms = String.format(Locale.FRENCH, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                nextPrayerRestTextView.setText(hms);
            }

            // At zero the label shows a fixed text; ten seconds later showNextPrayerDetail chooses
            // the following prayer from the same list and starts a new timer.
            public void onFinish() {
                nextPrayerRestTextView.setText("Athan!");

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        showNextPrayerDetail();
                    }
                };
                handler.postDelayed(r, 10000);

            }

        }.start();
    }

    /**
     * Stops the current countdown if one exists; the field keeps the cancelled timer until the
     * next showCountDown replaces it.
     */
    private void cancelTimer() {
        if (mCountDown != null) {
            mCountDown.cancel();
        }
    }

    /**
     * A task that is still pending or running is cancelled with interruption. A cancelled
     * AsyncTask does not run onPostExecute, so it cannot overwrite the screen or the alarms
     * afterwards.
     */
    private void cancelPrayerTimeTask() {

        if (prayerTimeTask != null && prayerTimeTask.getStatus() != AsyncTask.Status.FINISHED)
            prayerTimeTask.cancel(true);
    }

    /**
     * A new task object is needed for each run because an AsyncTask can only be executed once.
     */
    private void startPrayerTimeTask() {
        cancelPrayerTimeTask();
        prayerTimeTask = new PrayerTimeTask();
        prayerTimeTask.execute();
    }

    /**
     * Called by the exit dialog through ExitInterface when the user confirms leaving.
     */
    @Override
    public void exit() {

        finish();
    }

    /**
     * Runs getPrayersTimes off the UI thread and then updates the screen and alarms on it; the
     * string type parameters are not used.
     */
    public class PrayerTimeTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        /**
         * All work happens through the shared fields: currentCity and preferences are read, and
         * prayerTimeArrayList is replaced.
         */
        @Override
        protected String doInBackground(String... aurl) {

            getPrayersTimes();

            return null;

        }

        /**
         * Runs on the UI thread after the list is rebuilt, so showNextPrayerDetail and the alarm
         * scheduling both see the new times.
         */
        @Override
        protected void onPostExecute(String unused) {

            super.onPostExecute(unused);

            showNextPrayerDetail();
            // Each calculation hands the fresh list to PrayAlarm, so alarms follow any change of
            // city or settings that triggered the rerun.
            new PrayAlarm(mActivity).getDateFromTime(prayerTimeArrayList);


        }
    }

    /**
     * Runs databaseHelper.createDatabase in the background and, when it completes, enables the
     * four buttons whose screens read that database.
     */
    private class CreateDatabaseTask extends AsyncTask<String, Integer, String> {

        /**
         * Created together with the task on the UI thread, before doInBackground uses it.
         */
        final DatabaseHelper databaseHelper = new DatabaseHelper(mActivity);

        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {

            // The return value is unused; onPostExecute only uses the fact that this step has
            // finished.
            databaseHelper.createDatabase();
            return null;

        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        /**
         * The icons set here are the same drawables onCreate set, so only the enabled state
         * visibly changes.
         */
        @Override
        public void onPostExecute(final String result) {

            adkarImageButton.setEnabled(true);
            tasbihImageButton.setEnabled(true);
            quranImageButton.setEnabled(true);
            masjidImageButton.setEnabled(true);

            tasbihImageButton.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.dash_icon_tasbih));
            adkarImageButton.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.dash_icon_duas));
            quranImageButton.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.dash_icon_quran));
            masjidImageButton.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.dash_icon_masajid));

        }
    }


    /**
     * Writes the Hijri date, shifted by dayOffset days plus the user's Hijri correction, into
     * arabicDateTextView. Callers pass 0 for today.
     */
    private void showDateView(int dayOffset) {
        Functions functions = new Functions();

        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, dayOffset);
        Date dateByOffset = c.getTime();

        // The correction is stored as a string and must parse as an integer. For example, "1" with
        // dayOffset 0 shows tomorrow's Hijri date.
        Integer settingIslamicOffset = Integer.valueOf(preferencesHelper.getSettingIslamicDate());

        // The shift is applied to the current instant, and only then is the date converted to the
        // Islamic chronology, so the correction moves whole days.
        DateTime dPlusDate = new DateTime().plusDays(dayOffset + settingIslamicOffset).withChronology(IslamicChronology.getInstance());

        String[] listHijriMonth = getResources().getStringArray(R.array.listArabicMonths);
        String cDate;
        String languageToLoad = preferencesHelper.getDefaultLanguage(); // your language

        // The format locale follows the app's language preference and falls back to the device
        // locale when that is empty, the same choice getDefaultLocation makes.
        if (!languageToLoad.isEmpty()) {

            cDate = dPlusDate.toString(DateTimeFormat.forPattern("dd MMM yyyy").withLocale(new Locale(languageToLoad)));

        } else {

            cDate = dPlusDate.toString(DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.getDefault()));
        }

        // The middle token of "dd MMM yyyy" must parse as an integer, or parseInt throws;
        // getMonthHijri replaces it with a month name from listArabicMonths.
        String[] separated = cDate.split(" ");
        separated[1] = functions.getMonthHijri(listHijriMonth, Integer.parseInt(separated[1]));

        // The tokens are joined back with a space after each, so the text ends in a space.
        cDate = "";
        for (String aSeparated : separated) {
            cDate += aSeparated + " ";

        }
        // Every branch sets the same text, so the language only affects the formatting above.
        if (!languageToLoad.isEmpty()) {

            switch (languageToLoad) {
                case "ar":

                    arabicDateTextView.setText(cDate);
                    break;
                case "ur":

                    arabicDateTextView.setText(cDate);
                    break;
                case "fa":

                    arabicDateTextView.setText(cDate);

                    break;
                default:

                    arabicDateTextView.setText(cDate);

                    break;
            }
        } else {

            arabicDateTextView.setText(cDate);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_share:
                shareAction();
                break;
            case R.id.action_search:
                showLocationDialog();
                break;
            case R.id.action_mosque:
                startActivity(new Intent(mActivity, MosqueActivity.class));
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Offers a plain-text share containing a store link built from this app's package name, with
     * the app name as the subject, through the system chooser.
     */
    public void shareAction() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBodyText = "http://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Lets the user pick an app language and saves it; choosing any entry but the first restarts
     * the dashboard so the new locale applies. Dismissing the dialog without OK saves nothing.
     */
    private void openLanguageDialog() {
        // A one-element array, because the anonymous listeners cannot assign a captured local
        // variable but can change an array slot.
        final int[] checkedItem = {0};
        final PreferencesHelper preferencesHelper = new PreferencesHelper(mActivity);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.title_pref_language);
        String[] listLanguage = getResources().getStringArray(R.array.languageList);
        final String[] listLanguageValues = getResources().getStringArray(R.array.LanguageValuesList);
        // Preselects the stored language's position, or 0 when the stored value matches no entry.
        checkedItem[0] = getDefaultLanguage(preferencesHelper.getDefaultLanguage());
        builder.setSingleChoiceItems(listLanguage, checkedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedItem[0] = which;
            }
        });
        builder.setPositiveButton(getString(R.string.title_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Debug.e("dialog lang", "pos : " + checkedItem[0]);
                preferencesHelper.setDefaultLanguage(listLanguageValues[checkedItem[0]]);
                // The chosen value and the first-time-languages flag are saved before any restart,
                // so the new activity reads them in attachBaseContext.
                preferencesHelper.setFirstTimeLanguages();
                if (checkedItem[0] != 0) {
                    // The fresh task with the old task cleared replaces the running dashboard, so
                    // attachBaseContext runs again and picks up the new language. Entry 0 opens
                    // the location search instead of restarting.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // Add new Flag to start new Activity
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    showLocationDialog();
                }

            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();


    }


    /**
     * Linear search of LanguageValuesList for the code; it returns 0 both for a match at position
     * 0 and when nothing matches.
     */
    private int getDefaultLanguage(String languageCode) {

        String[] listLanguageValues = getResources().getStringArray(R.array.LanguageValuesList);
        for (int i = 0; i < listLanguageValues.length; i++) {
            if (listLanguageValues[i].equals(languageCode)) {
                return i;
            }
        }
        return 0;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the share, search and mosque items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_prayer, menu);
        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mActivity.unregisterReceiver(mMessageUpdateReceiver);
        cancelPrayerTimeTask();
        cancelTimer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        exitDialogActivity.show();
    }

    /**
     * The dialog built by initExitDialog; it stays null until that method runs.
     */
    Dialog dialog;

    /**
     * Builds an exit dialog from the exit_dialog layout, with a native ad in its adsBanner view.
     * Cancel only dismisses it, while exit dismisses it and then finishes the activity.
     */
    private void initExitDialog() {
        dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.exit_dialog);
        Debug.e("ExitDialogActivity", "onCreate");
        new AdsHelper(mActivity).showNativeFacebookAds(dialog.findViewById(R.id.adsBanner));

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Shows the dialog only if initExitDialog has already built it, and otherwise does nothing.
     */
    private void showExitDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
