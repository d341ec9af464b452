/*
 * Shows the mosque radius setting from an XML preference screen, with the chosen entry's label as
 * its summary. A change is written through PreferencesHelper rather than by the framework. The
 * screen is then cleared and reloaded, and initPref runs again to set the summary and listener
 * afresh.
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

/**
 * Mosque search radius setting. The chosen radius is stored through PreferencesHelper as a digit
 * string in metres, the form MosqueActivity parses.
 */
public class PreferencesLocalisation extends PreferenceActivity {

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
        addPreferencesFromResource(R.xml.preferences_localisation);
        initPref();
    }

    public void initPref() {

        /* set summary and listener */

        ListPreference radiusMosque = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_localisation_mosque));
        // getEntry gives the label matching the stored value, or null when no entry matches.
        radiusMosque.setSummary(radiusMosque.getEntry());
        radiusMosque.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                preferencesHelper.setDefaultRadiusMosque(newValue.toString());
                refreshPref();
                // Returning false keeps the framework from storing newValue itself, so
                // PreferencesHelper's write is the only one.
                return false;
            }

        });
    }

    public void refreshPref() {
        // Clearing first keeps the reload from adding a second copy of each preference.
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_localisation);
        initPref();
    }
}
