/*
 * Serves as the root settings screen, inflated from R.xml.preferences_global. Six entries only
 * launch another activity: the location search dialog and the prayer time, alarm, localisation,
 * Quran and notification sub-screens. The language list stores its choice through
 * PreferencesHelper and restarts the app at SplashActivity when the choice differs from the old
 * one. The remaining entries show the installed version and open an email client, the store page
 * or the privacy link. initPref runs once, from onCreate, and unlike the sub-screens this class
 * has no refresh step.
 */
package com.valretec.adan.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.valretec.adan.R;
import com.valretec.adan.activities.SplashActivity;
import com.valretec.adan.dialogs.SearchLocationDialog;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;

public class PreferencesGlobal extends PreferenceActivity {

    private PreferencesHelper preferencesHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup here, including each preference key passed to findPreference, goes
        // through the context returned by LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesHelper = new PreferencesHelper(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_global);
        initPref();
    }

    public void initPref() {

        /************************* Default language *************************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_language)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The old language is read before the new one is written so that the comparison
                // below can tell whether anything changed; picking the current language stores it
                // again but does not restart.
                String oldLanguage = preferencesHelper.getDefaultLanguage();
                preferencesHelper.setDefaultLanguage(newValue.toString());
                if (!oldLanguage.equals(newValue.toString())) {
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    // NEW_TASK combined with CLEAR_TASK finishes every activity of the current
                    // task before SplashActivity starts, so no screen built under the old language
                    // stays in the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // Returning false keeps the list from saving newValue itself, so the language is
                // held only in what setDefaultLanguage stored.
                return false;
            }
        });

        /************** prayer location *************************************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_location)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), SearchLocationDialog.class);
                startActivity(intent);
                // Returning true marks the click as handled here, and the same holds for the five
                // sub-screen entries below.
                return true;
            }
        });


        /************** prayer preferences **********************************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), PreferencesPrayerTime.class);
                startActivity(intent);
                return true;
            }
        });


        /************** alarm preferences ***********************************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_alarm)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), PreferencesAlarm.class);
                startActivity(intent);
                return true;
            }
        });


        /************** localisation preferences ****************************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_localisation)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), PreferencesLocalisation.class);
                startActivity(intent);
                return true;
            }
        });


        /************** Quran preferences ***********************************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_quran)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), PreferencesQuran.class);
                startActivity(intent);
                return true;
            }
        });


        /************** notification preferences ****************************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_notification)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), PreferencesNotification.class);
                startActivity(intent);
                return true;
            }
        });


        /************************ app version *******************************************************/
        Preference pVersion = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_version_app));
        try {
            // The version is read from the package manager at runtime rather than from a resource,
            // so the summary follows the installed build.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            pVersion.setSummary(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is raised here only if the app's own package is not found; the
            // summary is then left empty instead of failing.
            pVersion.setSummary("");
        }


        /************************* Contact us by email **********************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_contact_us)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of recipients, and here it holds the single address
                // from GlobalVariables.contact_email.
                i.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{GlobalVariables.contact_email});
                // The message/rfc822 type limits the chooser to apps that accept email-style
                // messages.
                i.setType("message/rfc822");
                // createChooser shows the app picker on every click instead of letting a saved
                // default app handle the intent.
                startActivity(Intent.createChooser(i, "Choose an Email client"));
                return true;
            }
        });


        /************************* Rate our app *****************************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_rate_app)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String packageName = getPackageName();
                try {
                    // The market scheme opens the store app directly. When no app handles it,
                    // startActivity throws ActivityNotFoundException, and the catch opens the same
                    // details page over the web instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
                return false;
            }
        });


        /************************* Our policy *******************************************************/
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_policy)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens GlobalVariables.linkPrivacy in whatever app handles that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalVariables.linkPrivacy)));
                return false;
            }
        });


    }


}
