/*
 * Shows the adhan alert as a dialog-style activity with a title from the launching intent and the
 * current time. It plays the selected adhan sound from app assets and loads a native ad into a
 * banner container. A call-state listener pauses playback when a call rings or is answered and
 * resumes it when the phone goes idle; pausedForCall ensures only a pause it caused is undone. The
 * cancel text, the back key and onDestroy all go through cancelAdhan to stop playback, and
 * onDestroy also unregisters the listener and releases the player.
 */
package com.valretec.adan.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valretec.adan.R;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PrayAlarm;
import com.valretec.adan.utils.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdhanAlertDialogActivity extends Activity {

    private static final String screenName = "Azan alert Screen";
    private PreferencesHelper preferencesHelper;
    private AdView mAdView;
    MediaPlayer mediaPlayer;
    /**
     * Set when a call paused the adhan, so only that pause is resumed once the call ends.
     */
    private boolean pausedForCall;
    private PhoneStateListener phoneStateListener;
    TextView timeAlarmView;
    TextView titleAlarmView;
    TextView cancelTextView;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Strings and layouts are loaded from the context LocaleHelper returns, not the plain base
        // context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferencesHelper = new PreferencesHelper(this.getApplicationContext());
        setContentView(R.layout.activity_adhan_alert_dialog);
        // Touches outside the dialog do not close it, so it is dismissed through the cancel text
        // or the back key, both of which call cancelAdhan.
        setFinishOnTouchOutside(false);

        // Get view
        timeAlarmView = findViewById(R.id.tv_alarm_time);
        titleAlarmView = findViewById(R.id.tv_alarm_title);
        cancelTextView = findViewById(R.id.tv_cancel_alarm);

        //Load Facebook Native Ads
        final AdsHelper adsHelper = new AdsHelper(AdhanAlertDialogActivity.this);
        final RelativeLayout adsContainer = findViewById(R.id.adsBanner);
        adsHelper.showNativeFacebookAds(adsContainer);

        // The title is read only when the intent carries extras.
        if (getIntent().getExtras() != null) {
            final String title = getIntent().getStringExtra("title");
            titleAlarmView.setText(title);
        }

        timeAlarmView.setText(getCurrentTime());

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAdhan();
            }
        });


        // Started before the call-state listener is registered, which may report the current
        // state at once and needs the player by then.
        playAdhan();

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook both pause only a playing adhan. For a call mid-adhan,
                // RINGING pauses and sets the flag, OFFHOOK finds nothing playing and leaves the
                // flag set, and IDLE resumes. If the adhan had already ended, the flag stays false
                // and IDLE does not restart it.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (pausedForCall) {
                        pausedForCall = false;
                        mediaPlayer.start();
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForCall = true;
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void playAdhan() {
        mediaPlayer = new MediaPlayer();
        try {

            final String selectedAthan = preferencesHelper.getSelectedAlarmAthan();
            // The asset path is the adhan folder, then the stored sound name, then ".mp3".
            final AssetFileDescriptor afd = getAssets().openFd(GlobalVariables.adhan_assets_folder + selectedAthan + ".mp3");
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closed whether setDataSource returns or throws. Once it returns, the player keeps
                // its own reference.
                afd.close();
            }
            // prepare loads the sound synchronously before start. A failure in opening, preparing
            // or starting is logged, and the dialog stays open without sound.
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            Log.e("playAdhan", "cannot play the adhan", e);
        }

        // Sits outside the try, so it runs whether or not playback succeeded.
        new PrayAlarm(getApplicationContext()).getNextPrayerAlarm();
    }

    private void cancelAdhan() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered before the player is released, so no call-state callback
        // reaches a released player.
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        cancelAdhan();
        mediaPlayer.release();
    }

    private String getCurrentTime() {
        // 24-hour hours and minutes in the default locale, e.g. 18:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date());
    }

    @Override
    public void onBackPressed() {
        cancelAdhan();
    }
}
