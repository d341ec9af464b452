/*
 * Dialog-style screen that lists adhan sounds built from two paired string resource arrays, plays
 * a preview of any one from an asset MP3 and saves the pick to preferences. Rows call playAdhan
 * back through AthanInterface; applyAthan saves the first item whose isPlayed flag is set, and
 * getAdhanTitle sets that flag first for the stored index. A phone state listener pauses the
 * preview while a call rings or is active and resumes it at idle, using pausedForCall to resume
 * only its own pause. mediaPlayer is replaced on each preview and released in onDestroy, where the
 * listener is also removed.
 */
package com.valretec.adan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valretec.adan.R;
import com.valretec.adan.adapters.AthanAdapter;
import com.valretec.adan.models.Athan;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;

import java.util.ArrayList;

public class AdhanListActivity extends AppCompatActivity implements AthanAdapter.AthanInterface {

    private Button applyButton;

    private AthanAdapter athanAdapter;
    private ListView adhanListView;
    /**
     * Starts as an idle player so stopAdhan and release work before any preview; playAdhan
     * releases and replaces it each time.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set when a call paused the preview, so only that pause is resumed once the call ends.
     */
    private boolean pausedForCall;
    private PhoneStateListener phoneStateListener;

    /**
     * Filled once by getAdhanTitle; position i pairs with entry i of both resource arrays.
     */
    private ArrayList<Athan> athanArrayList = new ArrayList<Athan>();

    private PreferencesHelper preferencesHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preferencesHelper = new PreferencesHelper(getApplicationContext());

        setContentView(R.layout.activity_adhan_list_dialog);

        applyButton = findViewById(R.id.btn_apply_adhan);
        adhanListView = findViewById(R.id.list_view_adhan);

        // load ads
        final AdsHelper adsHelper = new AdsHelper(this);
        RelativeLayout adsBanner = findViewById(R.id.adsBanner);
        adsHelper.showBannerAds(adsBanner, true, getString(R.string.admob_banner_athan));

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyAthan();
            }
        });

        // setup phone state listener
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause adhan when receive incoming call
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call
                    if (pausedForCall) {
                        pausedForCall = false;
                        mediaPlayer.start();
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForCall = true;
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // getSystemService can return null; the screen then works with no call handling.
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // load the adhan title
        getAdhanTitle();

    }

    /**
     * Saves the value as the sound and the id as its index, stops the preview and returns
     * RESULT_OK. If no item is flagged, nothing is saved and the screen stays open.
     */
    private void applyAthan() {
        for (Athan item : athanArrayList) {
            if (item.isPlayed()) {
                preferencesHelper.setSelectedAlarmAthan(item.getValue());
                preferencesHelper.setSelectedAlarmAthanIndex(item.getId());
                stopAdhan();
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            }
        }
    }

    private void showAdhanTitle() {
        // This activity is passed both as context and as the AthanInterface that rows call back
        // into.
        athanAdapter = new AthanAdapter(this, athanArrayList, this);
        adhanListView.setAdapter(athanAdapter);
    }

    private void getAdhanTitle() {
        // Titles and values pair by index, so values needs at least as many entries as titles or
        // values[i] throws.
        String[] titles = getResources().getStringArray(R.array.sounds_entries);
        String[] values = getResources().getStringArray(R.array.sounds_entryValues);
        // E.g. a stored index of 2 flags the third title; an index that matches no position flags
        // none.
        int currentAthanIndex = preferencesHelper.getSelectedAlarmAthanIndex();
        for (int i = 0; i < titles.length; i++) {
            Athan item = new Athan();
            item.setId(i);
            item.setTitle(titles[i]);
            item.setValue(values[i]);
            if (currentAthanIndex == i) {
                item.setIsPlayed(true);
            }
            athanArrayList.add(item);
        }
        showAdhanTitle();
    }

    @Override
    public void playAdhan(String athan_value) {
        // stop and release the current adhan
        stopAdhan();
        // The old player is freed before the field points to a new one; without release its native
        // resources stay held.
        mediaPlayer.release();
        // play the new adhan
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd(GlobalVariables.adhan_assets_folder + athan_value + ".mp3");
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closed once setDataSource has taken the descriptor, or failed.
                afd.close();
            }
            // Prepared synchronously from the asset. Any failure is logged below and leaves the
            // new player unstarted but still safe to release later.
            mediaPlayer.prepare();

            mediaPlayer.start();

        } catch (Exception e) {
            Log.e("playAdhan", "cannot play " + athan_value, e);
        }
        // athanAdapter exists by now, since it is set in onCreate before any row can call back.
        athanAdapter.notifyDataSetChanged();
    }

    /**
     * Public so other code can stop the preview. Only a playing player is stopped; a paused one
     * stays paused but will no longer be resumed.
     */
    public void stopAdhan() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        // A stopped preview is not resumed when a call ends.
        pausedForCall = false;
        athanAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops call events from reaching a player that is about to be
        // released.
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Stop comes before release, because a released player can no longer be queried or
        // stopped.
        stopAdhan();
        mediaPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // Leaves without saving or setting a result. onDestroy still stops and releases playback.
        finish();
    }
}
