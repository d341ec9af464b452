package com.valretec.adan.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.valretec.adan.R;
import com.valretec.adan.utils.LocaleHelper;

/**
 * Reminder settings: the Friday, daily Quran and daily duaa switches. The framework stores each
 * switch under the key PreferencesHelper reads, and each receiver checks its switch when it runs.
 */
public class PreferencesNotification extends PreferenceActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_notification);
    }
}
