package com.valretec.adan.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valretec.adan.R;
import com.valretec.adan.models.City;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DbHelperPrayer;

/**
 * Lets the user choose how to find the city: manually (country, then city) or from the device
 * position. Closes with RESULT_OK once the chosen search has saved a city; Back closes it with
 * nothing changed.
 */
public class SearchLocationDialog extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_location);
        setFinishOnTouchOutside(false);

        Button manualButton = findViewById(R.id.btn_search_manual);
        Button gpsButton = findViewById(R.id.btn_search_gps);

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SearchLocationDialog.this, SearchManualLocationActivity.class),
                        GlobalVariables.request_code_search);
            }
        });

        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SearchLocationDialog.this, SearchGPSLocationActivity.class),
                        GlobalVariables.request_code_search);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search left with Back keeps this choice open, so the other search can be tried.
        if (requestCode == GlobalVariables.request_code_search && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Used by both searches once a city is chosen: saves it, ends the first launch, tells the open
     * screens and closes the search with RESULT_OK.
     */
    static void saveSelectedCity(Activity search, City city) {
        new DbHelperPrayer(search).saveLocationBD(city);
        new PreferencesHelper(search).setFirstTime(false);
        Intent intent = new Intent(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        intent.setPackage(search.getPackageName());
        search.sendBroadcast(intent);
        search.setResult(RESULT_OK, new Intent());
        search.finish();
    }
}
