/*
 * Shows the alarm settings screen from R.xml.preferences_alarm: a mode list, an entry that opens
 * AdhanListDialogActivity to pick a sound, and a test entry that calls PrayAlarm.setUpAlarmTest.
 * Values are written through PreferencesHelper rather than by the list itself. Each mode change or
 * confirmed sound pick calls refreshPref, which clears and reinflates the screen and reruns
 * initPref so that summaries and listeners match the stored values.
 */
package com.valretec.adan.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.valretec.adan.R;
import com.valretec.adan.dialogs.AdhanListDialogActivity;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PrayAlarm;
import com.valretec.adan.utils.PreferencesHelper;

public class PreferencesAlarm extends PreferenceActivity {

    private PreferencesHelper preferencesHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a result from the sound picker started in initPref rebuilds the screen, and only
        // when it reports RESULT_OK; a cancelled pick leaves the old summary in place.
        if (requestCode == GlobalVariables.request_code_athan && resultCode == RESULT_OK) {
            refreshPref();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including the preference keys and the sound
        // names, goes through the context returned by LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        preferencesHelper = new PreferencesHelper(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_alarm);
        initPref();
    }

    public void initPref() {

        /* set summary and listeners */
        ListPreference modeAlarm = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_alarm_mode));
        // getEntry is the display label of the stored value, so the summary shows the mode by its
        // name rather than its raw value.
        modeAlarm.setSummary(modeAlarm.getEntry());
        modeAlarm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                preferencesHelper.setAlarmMode(newValue.toString());
                refreshPref();
                // Returning false stops the framework from saving newValue itself, so the value is
                // stored only by setAlarmMode, and the rebuild then shows it.
                return false;
            }

        });

        Preference btnAlarmAzan = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_alarm_azan));
        btnAlarmAzan.setSummary(getSelectedAthan());
        btnAlarmAzan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), AdhanListDialogActivity.class);
                // The picker is started for a result so that onActivityResult can refresh the
                // summary once a sound is chosen.
                startActivityForResult(intent, GlobalVariables.request_code_athan);
                return false;
            }
        });

        Preference btnTest = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_alarm_test));
        btnTest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Modes "0" and "1" both run the same test, and any other stored mode makes the
                // click do nothing.
                switch (preferencesHelper.getAlarmMode()) {
                    case "0":
                        new PrayAlarm(getApplicationContext()).setUpAlarmTest();
                        break;
                    case "1":
                        new PrayAlarm(getApplicationContext()).setUpAlarmTest();
                        break;
                    default:
                        break;
                }
                return false;
            }

        });
    }

    public String getSelectedAthan() {
        String[] entries = getResources().getStringArray(R.array.sounds_entries);
        // Returns the sound name whose position equals the stored index, so index 2 gives
        // entries[2]; an index below zero or past the end matches nothing and yields an empty
        // summary.
        for (int i = 0; i < entries.length; i++) {
            if (i == preferencesHelper.getSelectedAlarmAthanIndex())
                return entries[i];
        }
        return "";
    }


    public void refreshPref() {
        // removeAll comes first because addPreferencesFromResource adds to the current screen;
        // without it, every refresh would append a second copy of each entry.
        getPreferenceScreen().removeAll();

        addPreferencesFromResource(R.xml.preferences_alarm);
        initPref();
    }
}
