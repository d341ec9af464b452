/*
 * Lists the time offsets for fajr, dohr, asr, maghrib and ichae, each read through
 * PreferencesHelper. Clicking one opens OffsetPrayerDialogActivity for a result, passing the
 * prayer's index, title and current offset. When that dialog returns RESULT_OK, onActivityResult
 * calls refreshPref, which clears and reinflates the screen and reruns initPref, so every summary
 * and every captured offset is read again.
 */
package com.valretec.adan.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.valretec.adan.R;
import com.valretec.adan.dialogs.OffsetPrayerDialogActivity;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;

public class PreferencesPrayerTimeOffset extends PreferenceActivity {


    private PreferencesHelper preferencesHelper;

    int time = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the offset dialog's request code together with RESULT_OK triggers a rebuild; a
        // cancelled dialog leaves the screen unchanged.
        if (requestCode == GlobalVariables.request_code_offset && resultCode == RESULT_OK) {
            refreshPref();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup here, including the five preference keys and the prayer titles,
        // goes through the context returned by LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        preferencesHelper = new PreferencesHelper(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_prayer_time_offset);

        initPref();
    }

    public void refreshPref() {
        // remove previous one
        getPreferenceScreen().removeAll();
        // add new one
        addPreferencesFromResource(R.xml.preferences_prayer_time_offset);
        // initPref must run after the reinflation because the new preference objects carry no
        // listeners or computed summaries yet.
        initPref();
    }

    public void initPref() {


        // Each of the five lookups must find its key in R.xml.preferences_prayer_time_offset,
        // because the preferences are used below without a null check.
        final Preference preferenceFajr = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_fajr));
        final Preference preferenceDohr = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_dohr));
        final Preference preferenceAsr = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_asr));
        final Preference preferenceMaghrib = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_maghrib));
        final Preference preferenceIchae = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_ichae));

        // fajr value
        final int fajr = preferencesHelper.getOffsetFajr();
        // A zero offset keeps the summary from the XML, while any other value, negative included,
        // is shown through title_time_min; for example, an offset of 5 is formatted into that
        // string with 5 as its argument.
        if (fajr != 0) {
            preferenceFajr.setSummary(getResources().getString(R.string.title_time_min, fajr));
        }
        // dohr value
        final int dohr = preferencesHelper.getOffsetDohr();
        if (dohr != 0) {
            preferenceDohr.setSummary(getResources().getString(R.string.title_time_min, dohr));
        }

        // asr value
        final int asr = preferencesHelper.getOffsetAsr();
        if (asr != 0) {
            preferenceAsr.setSummary(getResources().getString(R.string.title_time_min, asr));
        }

        // maghrib value
        final int maghrib = preferencesHelper.getOffsetMaghrib();
        if (maghrib != 0) {
            preferenceMaghrib.setSummary(getResources().getString(R.string.title_time_min, maghrib));
        }
        // ichae value
        final int ichae = preferencesHelper.getOffsetIchae();
        if (ichae != 0) {
            preferenceIchae.setSummary(getResources().getString(R.string.title_time_min, ichae));
        }


        // Indices 0, 2, 3, 4 and 5 are the day screen's positions of fajr, dohr, asr, maghrib and
        // ichae (1 is sunrise), and prayerIndex tells the dialog which prayer it edits.
        preferenceFajr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // fajr holds the value captured when initPref last ran, so the dialog opens with
                // the offset shown in the summary; after a save, the refresh captures the new
                // value.
                startConfigDialog(0, getResources().getString(R.string.title_pref_settings_prayer_time_fajr), fajr);
                return false;
            }
        });

        preferenceDohr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startConfigDialog(2, getResources().getString(R.string.title_pref_settings_prayer_time_dohr), dohr);
                return false;
            }
        });


        preferenceAsr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startConfigDialog(3, getResources().getString(R.string.title_pref_settings_prayer_time_asr), asr);
                return false;
            }
        });


        preferenceMaghrib.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startConfigDialog(4, getResources().getString(R.string.title_pref_settings_prayer_time_maghrib), maghrib);
                return false;
            }
        });

        preferenceIchae.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // getString on the activity resolves the same way as the getResources().getString
                // calls used for the other prayers.
                startConfigDialog(5, getString(R.string.title_pref_settings_prayer_time_ichae), ichae);
                return false;
            }
        });

    }

    private void startConfigDialog(int index, String namePrayer, int value) {
        Intent intent = new Intent(getApplicationContext(), OffsetPrayerDialogActivity.class);
        // The index, the displayed title and the current offset are passed to the dialog as extras
        // under these keys.
        intent.putExtra("prayerIndex", index);
        intent.putExtra("prayerName", namePrayer);
        intent.putExtra("offsetValue", value);
        // The dialog is started for a result so that onActivityResult can rebuild the screen once
        // an offset is saved.
        startActivityForResult(intent, GlobalVariables.request_code_offset);
    }


}
