/*
 * Shows a monthly table of five daily prayer times for the city stored in the local database, one
 * row per day of the month. onCreate sets up the toolbar, a two-digit number formatter, a shared
 * Calendar at the current date, the previous and next month buttons and a banner ad;
 * getDefaultLocation then loads the city and draws the first table. The arrow buttons move the
 * shared calendar by one month and rebuild the table through getPrayerTimesTable, which calls
 * showDate for the heading and PrayerTimeHelper for each day's times. currentMonth and currentYear
 * stay fixed at launch and decide which row is highlighted as today.
 */
package com.valretec.adan.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.valretec.adan.R;
import com.valretec.adan.models.City;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PrayerTimeHelper;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DbHelperPrayer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeFieldType;

public class MonthActivity extends AppCompatActivity {

    private TableLayout tableLayout;
    private TextView monthInfoTextView;
    RelativeLayout tableRelativeLayout;

    /**
     * The same formatter object is held twice: numberFormat is cast to DecimalFormat so that the
     * "00" pattern can be applied to it.
     */
    private NumberFormat numberFormat;
    private DecimalFormat decimalFormat;

    private double offset;
    /**
     * Shared by the arrow buttons and the table builder; its month and year select which month is
     * drawn.
     */
    public Calendar calendar;

    /**
     * 1-based month, captured once in onCreate and compared with the month being drawn to find
     * today's row.
     */
    private int currentMonth;
    private int currentYear;

    private TimeZone timeZone;
    private Activity mActivity = this;
    private PreferencesHelper preferencesHelper;
    private SimpleDateFormat simpleDateFormat;

    private City currentCity = new City();

    static {
        // Lets AppCompat load vector drawables from resources on older platforms; the arrow icons
        // below are vectors.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_month);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tableRelativeLayout = findViewById(R.id.rl_monthly_table);
        monthInfoTextView = findViewById(R.id.tv_month_info);
        tableLayout = findViewById(R.id.table_prayer);

        preferencesHelper = new PreferencesHelper(this);

        // The device's zone, not the city's; each day's offset in the table comes from it.
        timeZone = TimeZone.getDefault();

        simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        // Locale.US keeps the digits ASCII whatever the device locale, and the "00" pattern pads
        // to two digits, so 7 becomes "07" and 13 stays "13".
        numberFormat = NumberFormat.getInstance(Locale.US);
        decimalFormat = (DecimalFormat) numberFormat;
        decimalFormat.applyPattern("00");

        calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so adding 1 gives 1 for January, matching the month computed
        // in getPrayerTimesTable.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);

        final ImageButton leftImageButton = findViewById(R.id.ib_month_left);
        final ImageButton rightImageButton = findViewById(R.id.ib_month_right);

        Drawable leftImg = VectorDrawableCompat.create(getResources(), R.drawable.ic_navigate_before_black_24dp, null);
        Drawable rightImg = VectorDrawableCompat.create(getResources(), R.drawable.ic_navigate_next_black_24dp, null);
        leftImg = DrawableCompat.wrap(leftImg);
        rightImg = DrawableCompat.wrap(rightImg);

        leftImageButton.setImageDrawable(leftImg);
        rightImageButton.setImageDrawable(rightImg);

        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar rolls the year when needed: January 2024 minus one month is December
                // 2023.
                calendar.add(Calendar.MONTH, -1);
                getPrayerTimesTable(calendar);
            }
        });
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving from the 31st clamps the day, so 31 January plus one month gives 28 or 29
                // February.
                calendar.add(Calendar.MONTH, 1);
                getPrayerTimesTable(calendar);
            }
        });

        // banner ads
        AdsHelper adsHelper = new AdsHelper(this);
        RelativeLayout adsView = findViewById(R.id.adsBanner); // retrieve the view
        // Shows the banner in adsView with the month screen's ad unit id from resources.
        adsHelper.showBannerAds(adsView, true, getString(R.string.admob_banner_month));

        // Runs last because it needs the formatters, calendar and views set above.
        getDefaultLocation();
    }

    /**
     * Loads the stored city before building the table, since showDate and every row read
     * currentCity's names, coordinates and method.
     */
    private void getDefaultLocation() {
        DbHelperPrayer db = new DbHelperPrayer(mActivity);
        currentCity = db.getLocationBD();
        getPrayerTimesTable(calendar);
    }

    private void showDate() {

        // A non-empty saved language takes precedence; an empty one falls back to the device
        // locale below, with the same cases.
        String lang = preferencesHelper.getDefaultLanguage();
        if (!lang.isEmpty()) {
            // For ar, ur and fa the country comes first and the city second, using the Arabic city
            // name when present and the plain name when it is null; fr and every other language
            // put the city first and take the French or default country name.
            switch (lang) {
                case "ar":
                case "ur":
                case "fa":
                    if (currentCity.getNameAr() == null) {
                        // The heading has two lines: the localized month and year, for example
                        // "March 2024" in English, then the city and country line.
                        this.monthInfoTextView.setText(String.format("%s%s", simpleDateFormat.format(this.calendar.getTime()), "\n" + getString(R.string.title_city_country, currentCity.getCountryNameAr(), currentCity.getName())));  // ref resources for language

                    } else {
                        this.monthInfoTextView.setText(String.format("%s%s", simpleDateFormat.format(this.calendar.getTime()), "\n" + getString(R.string.title_city_country, currentCity.getCountryNameAr(), currentCity.getNameAr())));  // ref resources for language

                    }
                    break;
                case "fr":
                    this.monthInfoTextView.setText(String.format("%s%s", simpleDateFormat.format(this.calendar.getTime()), "\n" + getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryNameFr())));  // ref resources for language
                    break;
                default:
                    this.monthInfoTextView.setText(String.format("%s%s", simpleDateFormat.format(this.calendar.getTime()), "\n" + getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryName())));  // ref resources for language
                    break;
            }
        } else {
            // Same branches as above, chosen by the device's language code instead.
            switch (Locale.getDefault().getLanguage()) {
                case "ar":
                case "ur":
                case "fa":
                    if (currentCity.getNameAr() == null) {
                        this.monthInfoTextView.setText(String.format("%s%s", simpleDateFormat.format(this.calendar.getTime()), "\n" + getString(R.string.title_city_country, currentCity.getCountryNameAr(), currentCity.getName())));  // ref resources for language

                    } else {
                        this.monthInfoTextView.setText(String.format("%s%s", simpleDateFormat.format(this.calendar.getTime()), "\n" + getString(R.string.title_city_country, currentCity.getCountryNameAr(), currentCity.getNameAr())));  // ref resources for language

                    }
                    break;
                case "fr":
                    this.monthInfoTextView.setText(String.format("%s%s", simpleDateFormat.format(this.calendar.getTime()), "\n" + getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryNameFr())));  // ref resources for language
                    break;
                default:
                    this.monthInfoTextView.setText(String.format("%s%s", simpleDateFormat.format(this.calendar.getTime()), "\n" + getString(R.string.title_city_country, currentCity.getName(), currentCity.getCountryName())));  // ref resources for language
                    break;
            }
        }
    }

    /**
     * Rebuilds the whole table for the month of the given date. Today's row is highlighted when
     * that month is the current one; the navigated date's day may have been clamped, so the day
     * comes from now.
     */
    public void getPrayerTimesTable(Calendar date) {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int today = Calendar.getInstance().get(Calendar.DATE);

        // Old rows are removed first so that navigating does not stack one month under another.
        tableLayout.removeAllViews();
        showDate();

        // Width 0 with weight 1 splits each row into six equal columns.
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);

        // getActualMaximum gives the real length of the month, so February 2024 yields 29 rows and
        // April yields 30.
        for (int i = 1; i <= date.getActualMaximum(Calendar.DATE); i++) {

            // The device's offset at noon of that day, in hours with its minutes: +5:30 gives 5.5,
            // and a day on the other side of a daylight saving change gets its own offset.
            offset = timeZone.getOffset(new GregorianCalendar(year, month - 1, i, 12, 0).getTimeInMillis()) / 3600000.0;
            // Each day gets its own calculation from the city's latitude, longitude and method,
            // the 1-based month (3 for March) and the offset computed just above.
            PrayerTimeHelper prayerTimeHelper = PrayerTimeHelper.getInstance()
                    .setDate(year, month, i)
                    .setLocation(currentCity.getLatitude(), currentCity.getLongitude())
                    .setOffset(offset)
                    .setMethod(currentCity.getMethod())
                    .setTimeFormat(0)
                    .calculatePrayerTimes();

            // Only the hour and minute of each time are read; seconds are dropped, not rounded.
            int fH = prayerTimeHelper.getFajrTime().get(DateTimeFieldType.hourOfDay());
            int fM = prayerTimeHelper.getFajrTime().get(DateTimeFieldType.minuteOfHour());
            int dohH = prayerTimeHelper.getDohrTime().get(DateTimeFieldType.hourOfDay());
            int dohM = prayerTimeHelper.getDohrTime().get(DateTimeFieldType.minuteOfHour());
            int asH = prayerTimeHelper.getAsrTime().get(DateTimeFieldType.hourOfDay());
            int asM = prayerTimeHelper.getAsrTime().get(DateTimeFieldType.minuteOfHour());
            int mgH = prayerTimeHelper.getMaghribTime().get(DateTimeFieldType.hourOfDay());
            int mgM = prayerTimeHelper.getMaghribTime().get(DateTimeFieldType.minuteOfHour());
            int isH = prayerTimeHelper.getIshaTime().get(DateTimeFieldType.hourOfDay());
            int isM = prayerTimeHelper.getIshaTime().get(DateTimeFieldType.minuteOfHour());


            TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            TextView fajr = new TextView(this);
            TextView day = new TextView(this);
            TextView dohr = new TextView(this);
            TextView asr = new TextView(this);
            TextView mgrb = new TextView(this);
            TextView isha = new TextView(this);

            day.setGravity(Gravity.CENTER);
            fajr.setGravity(Gravity.CENTER);
            dohr.setGravity(Gravity.CENTER);
            asr.setGravity(Gravity.CENTER);
            mgrb.setGravity(Gravity.CENTER);
            isha.setGravity(Gravity.CENTER);

            fajr.setTypeface(Typeface.SANS_SERIF);
            day.setTypeface(Typeface.SANS_SERIF);
            dohr.setTypeface(Typeface.SANS_SERIF);
            asr.setTypeface(Typeface.SANS_SERIF);
            mgrb.setTypeface(Typeface.SANS_SERIF);
            isha.setTypeface(Typeface.SANS_SERIF);

            // The day number is shown without padding, for example "5", while the time cells are
            // padded.
            day.setText(i + "");
            // hourOfDay runs from 0 to 23, so an evening time shows as "18:05", not in 12-hour
            // form.
            fajr.setText(String.format("%s:%s", decimalFormat.format(fH), decimalFormat.format(fM))); // 24H format
            dohr.setText(String.format("%s:%s", decimalFormat.format(dohH), decimalFormat.format(dohM))); // 24H format
            asr.setText(String.format("%s:%s", decimalFormat.format(asH), decimalFormat.format(asM))); // 24H format
            mgrb.setText(String.format("%s:%s", decimalFormat.format(mgH), decimalFormat.format(mgM))); // 24H format
            isha.setText(String.format("%s:%s", decimalFormat.format(isH), decimalFormat.format(isM))); // 24H format

            // The day cell gets its own colour; the time cells keep the default unless the row is
            // today.
            day.setTextColor(ContextCompat.getColor(this, R.color.prayer_table_day_color));
            // All three must match, so day 12 is highlighted only in the launch month and year,
            // not on the 12th of other months.
            if ((i == today) && (month == currentMonth) && (year == currentYear)) {
                day.setTextColor(ContextCompat.getColor(this, R.color.prayer_table_selected_color));
                fajr.setTextColor(ContextCompat.getColor(this, R.color.prayer_table_selected_color));
                dohr.setTextColor(ContextCompat.getColor(this, R.color.prayer_table_selected_color));
                asr.setTextColor(ContextCompat.getColor(this, R.color.prayer_table_selected_color));
                mgrb.setTextColor(ContextCompat.getColor(this, R.color.prayer_table_selected_color));
                isha.setTextColor(ContextCompat.getColor(this, R.color.prayer_table_selected_color));

                // Each cell takes the day cell's typeface as its base, so all six cells end up
                // bold sans-serif.
                day.setTypeface(day.getTypeface(), Typeface.BOLD);
                fajr.setTypeface(day.getTypeface(), Typeface.BOLD);
                dohr.setTypeface(day.getTypeface(), Typeface.BOLD);
                asr.setTypeface(day.getTypeface(), Typeface.BOLD);
                mgrb.setTypeface(day.getTypeface(), Typeface.BOLD);
                isha.setTypeface(day.getTypeface(), Typeface.BOLD);
            }

            tableRow.addView(day, rowParams);
            tableRow.addView(fajr, rowParams);
            tableRow.addView(dohr, rowParams);
            tableRow.addView(asr, rowParams);
            tableRow.addView(mgrb, rowParams);
            tableRow.addView(isha, rowParams);

            // Even days get the darker pair of backgrounds and odd days the lighter pair, striping
            // the table; in both, the day column is one shade darker than the time columns.
            if (i % 2 == 0) {
                day.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrayDark));
                fajr.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray));
                dohr.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray));
                asr.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray));
                mgrb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray));
                isha.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray));
            } else {
                day.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray));
                fajr.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                dohr.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                asr.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                mgrb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                isha.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            }
            tableLayout.addView(tableRow);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
