package com.valretec.adan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valretec.adan.R;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.helper.LocationHelper;

public class SplashActivity extends Activity {


    /**
     * Delay in milliseconds between the background task finishing and MainActivity opening.
     */
    private static long splash_time = 300;
    private static final int stop_splash = 0;
    /**
     * Created on the main thread along with the activity, so handleMessage and openMainActivity
     * run on the main thread.
     */
    private final transient Handler splashHandler = new Handler() {
        /**
         * Name: handleMessage
         * Description: Gets called on every message that is received
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == stop_splash) {
                openMainActivity();
            }
            super.handleMessage(msg);
        }
    };
    //Firebase remote ocnfig
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Activity mActivity = this;

    private static final String INTERSTITIAL_ENABLED = "interstitialEnabled";
    private static final String ADS_TYPE = "ads_type";


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * OnCreate qui applique le splash screen mais surtout qui lance l'onglet
     * home: Onglet permettant de recuperer la position une fois
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash);
        TaskEndSplash taskEndSplash = new TaskEndSplash();
        taskEndSplash.execute();
    }

    /**
     * I want to open the Home Activity
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing the splash keeps it out of the back stack.
        finish();
    }

    public class TaskEndSplash extends AsyncTask<String, String, String> {

        Boolean error = false;

        @Override
        protected String doInBackground(String... params) {

            try {
                // Built only for whatever its constructor does. An SQLiteException there is
                // recorded and reported once back on the UI thread.
                new LocationHelper(mActivity);
            } catch (SQLiteException eS) {
                error = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so the toast and finish are allowed here. On
            // error the splash closes without opening MainActivity.
            if (error) {
                Toast.makeText(mActivity, getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
                finish();
            } else {
                endSplash();
            }
            super.onPostExecute(result);
        }
    }

    public void endSplash() {
        // Get a message from the UI Handler
        Message msg = new Message();
        msg.what = stop_splash;
        // Send the message using the handler to delay the splash screen
        splashHandler.sendMessageDelayed(msg, SplashActivity.splash_time);
    }

}
