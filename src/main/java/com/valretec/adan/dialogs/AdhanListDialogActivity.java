/*
 * Lets the user preview adhan sounds and pick one for the prayer alarm. onCreate builds one Athan
 * entry per sound from two paired string arrays, flags the stored selection, and hands the list to
 * an AthanAdapter that calls back into playAdhan through AthanInterface. Each preview replaces the
 * previous MediaPlayer, and a call-state listener pauses and resumes a playing preview. applyAthan
 * saves the flagged entry and returns RESULT_OK, and onDestroy unregisters the listener, stops
 * playback and releases the player.
 */
package com.valretec.adan.dialogs;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valretec.adan.R;
import com.valretec.adan.adapters.AthanAdapter;
import com.valretec.adan.models.Athan;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;

import java.util.ArrayList;

public class AdhanListDialogActivity extends Activity implements AthanAdapter.AthanInterface {

    private PreferencesHelper preferencesHelper;
    private Button applyButton;
    private ListView adhanListView;
    private AthanAdapter athanAdapter;
    private ArrayList<Athan> athanArrayList = new ArrayList<>();
    /**
     * Created up front so the first playAdhan, stopAdhan or onDestroy has a player to stop and
     * release.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set when a call paused the preview, so only that pause is resumed once the call ends.
     */
    private boolean pausedForCall;
    private PhoneStateListener phoneStateListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferencesHelper = new PreferencesHelper(this.getApplicationContext());
        setContentView(R.layout.activity_adhan_list_dialog);
        setFinishOnTouchOutside(false);
        // Get view
        applyButton = findViewById(R.id.btn_apply_adhan);
        adhanListView = findViewById(R.id.list_view_adhan);

        adhanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAthan();
            }
        });


        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook pause only a playing preview and set the flag; idle resumes
                // only when that flag is set, then clears it.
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


        // Runs last and creates athanAdapter, which both stopAdhan and playAdhan need.
        getAdhanTitle();
    }

    private void applyAthan() {
        // Saves the first entry flagged as played, storing both its file value and its index, then
        // stops the preview and finishes with RESULT_OK. If no entry is flagged, nothing is saved
        // and the dialog stays open.
        for (final Athan athan : athanArrayList) {

            if (athan.isPlayed()) {
                preferencesHelper.setSelectedAlarmAthan(athan.getValue());
                preferencesHelper.setSelectedAlarmAthanIndex(athan.getId());

                stopAdhan();
                final Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

                break;
            }
        }
    }

    private void showAdhanTitle() {
        athanAdapter = new AthanAdapter(this, athanArrayList, this);
        adhanListView.setAdapter(athanAdapter);
    }

    private void getAdhanTitle() {
        // titles and files are paired by index, so files must hold at least as many items as
        // titles. The entry whose index equals the stored selection is flagged: a stored 2 flags
        // the third sound, and an index outside the arrays flags none.
        final String[] titles = getResources().getStringArray(R.array.sounds_entries);
        final String[] files = getResources().getStringArray(R.array.sounds_entryValues);
        final int selectedIndex = preferencesHelper.getSelectedAlarmAthanIndex();

        for (int i = 0; i < titles.length; i++) {
            final Athan athan = new Athan();
            athan.setId(i);
            athan.setTitle(titles[i]);
            athan.setValue(files[i]);

            if (selectedIndex == i) {
                athan.setIsPlayed(true);
            }


            athanArrayList.add(athan);
        }

        showAdhanTitle();
    }


    @Override
    public void playAdhan(final String athanValue) {
        // Stops and releases the current preview first, so only one sound plays at a time.
        stopAdhan();
        mediaPlayer.release();

        // A new player per preview, because a released player cannot be reused.
        mediaPlayer = new MediaPlayer();
        try {

            // The asset path is the adhan folder, the sound value, then ".mp3".
            final AssetFileDescriptor afd = getAssets().openFd(GlobalVariables.adhan_assets_folder + athanValue + ".mp3");
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            Log.e("playAdhan", "cannot play " + athanValue, e);
        }

        // Refreshes the list after every play attempt, whether or not playback started.
        athanAdapter.notifyDataSetChanged();


    }

    /**
     * Needs athanAdapter, so it must not run before getAdhanTitle.
     */
    public void stopAdhan() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // A stopped preview is not resumed when a call ends.
        pausedForCall = false;

        athanAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener before the player is released, so no callback touches a
        // released player.
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        stopAdhan();
        mediaPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller gets the default RESULT_CANCELED and no
        // selection is saved.
        finish();
    }
}
