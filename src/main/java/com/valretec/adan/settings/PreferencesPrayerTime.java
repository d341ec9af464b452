/*
 * Shows the prayer calculation settings from R.xml.preferences_prayer_time: an entry that opens
 * PreferencesPrayerTimeOffset, and four lists for organization method, juristic method, high
 * latitude adjustment and time format. Each list shows its current label as its summary. A change
 * is written through the matching PreferencesHelper setter, and refreshPref then rebuilds the
 * whole screen, so initPref runs again on the new preference objects and rereads every summary.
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
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;

public class PreferencesPrayerTime extends PreferenceActivity {


    private PreferencesHelper preferencesHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup here, including the keys of the four lists, goes through the
        // context returned by LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must be called before any content is set, which is why it comes
        // before super.onCreate and the inflation.
        super.onCreate(savedInstanceState);
        preferencesHelper = new PreferencesHelper(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_prayer_time);
        initPref();
    }

    public void initPref() {


        /**************************** Prayer offsets ******************************************************/

        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), PreferencesPrayerTimeOffset.class);
                startActivity(intent);
                // Returning true marks the click as handled once the offset screen is started.
                return true;
            }
        });

        /**************************** Organization method *************************************************/

        ListPreference organizationMethod = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_organization_method));
        // getEntry gives the display label that matches the stored value, or null when that value
        // is not among the list's values, in which case no summary is shown.
        organizationMethod.setSummary(organizationMethod.getEntry());

        /**************************** Juristic method *****************************************************/

        ListPreference juristicMethod = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_juristic_method));
        juristicMethod.setSummary(juristicMethod.getEntry());

        /**************************** Adjust High Lats ****************************************************/

        ListPreference adjustHighLats = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_high_lats));
        adjustHighLats.setSummary(adjustHighLats.getEntry());

        /**************************** Time Format  ********************************************************/

        ListPreference timeFormat = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_time_format));
        timeFormat.setSummary(timeFormat.getEntry());


        // The listeners are attached only after all four lists have been found, and all four
        // follow one pattern: store through PreferencesHelper, rebuild, return false.
        organizationMethod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                preferencesHelper.setDefaultOrganizationMethod(newValue.toString());

                refreshPref();
                // Returning false tells the framework not to save newValue; the stored copy is the
                // one setDefaultOrganizationMethod wrote, and the rebuilt screen reflects it.
                return false;
            }

        });


        juristicMethod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                preferencesHelper.setDefaultJuristicMethod(newValue.toString());

                refreshPref();
                // Same pattern as the organization method: the value is stored through
                // setDefaultJuristicMethod and then the screen is rebuilt.
                return false;
            }

        });


        adjustHighLats.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                preferencesHelper.setDefaultAdjustHighLats(newValue.toString());

                refreshPref();
                return false;
            }

        });


        timeFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                preferencesHelper.setDefaultTimeFormat(newValue.toString());

                refreshPref();
                // The time format follows the same rule, being stored only through
                // setDefaultTimeFormat.
                return false;
            }

        });

    }


    public void refreshPref() {
        // The screen is emptied first because addPreferencesFromResource appends to it. The
        // reinflated preferences are new objects, which is why initPref must run again to reattach
        // listeners.
        getPreferenceScreen().removeAll();

        addPreferencesFromResource(R.xml.preferences_prayer_time);
        initPref();

    }



}
