/*
 * Shows the Quran settings from R.xml.preferences_quran, which hold one list for the selected
 * translation. A change is stored through setSelectedQuranTranslation, and refreshPref then
 * empties and reinflates the screen and reruns initPref so that the summary shows the new choice's
 * label.
 */
package com.valretec.adan.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.valretec.adan.R;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;

public class PreferencesQuran extends PreferenceActivity {


    private PreferencesHelper preferencesHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        preferencesHelper = new PreferencesHelper(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_quran);
        initPref();
    }

    public void initPref() {

        /* set summary and listener */

        ListPreference quranTranslation = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_quran_selected_translation));
        // getEntry returns the label of the stored value, not the value itself.
        quranTranslation.setSummary(quranTranslation.getEntry());
        quranTranslation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                preferencesHelper.setSelectedQuranTranslation(newValue.toString());
                refreshPref();
                // Returning false keeps the list from saving newValue itself, so the value is
                // stored only through PreferencesHelper.
                return false;
            }

        });


    }

    public void refreshPref() {
        // The screen is emptied first because addPreferencesFromResource appends to it, and
        // initPref then reattaches the listener to the new list.
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_quran);
        initPref();
    }
}
