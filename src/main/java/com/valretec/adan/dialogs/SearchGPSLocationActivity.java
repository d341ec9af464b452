/*
 * Checks for a location permission on creation and runs one city search once a permission is held
 * or the request is answered. The search either fills the city list or shows one of two messages,
 * and it toggles both views so only one is visible at a time. The chosen city goes to
 * SearchLocationDialog.saveSelectedCity, which saves it and closes this screen with RESULT_OK.
 */
package com.valretec.adan.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valretec.adan.R;
import com.valretec.adan.adapters.CityAdapter;
import com.valretec.adan.models.City;
import com.valretec.adan.utils.GPSTracker;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.helper.LocationHelper;

import java.util.ArrayList;

/**
 * Lists the cities near the device position (LocationHelper.findCityGps: a box of 0.25 degrees
 * each way). Shows a message instead when the position is unknown or no city is near.
 * CityAdapter reports the chosen city.
 */
public class SearchGPSLocationActivity extends Activity {

    /**
     * Request code that ties the permission answer in onRequestPermissionsResult to this screen's
     * own request.
     */
    private static final int REQUEST_LOCATION = 1;

    private TextView messageTextView;
    private ListView cityListView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_gps_location);

        messageTextView = findViewById(R.id.tv_gps_message);
        cityListView = findViewById(R.id.list_view_gps_city);

        // Either grant is enough to search at once; otherwise both permissions are requested and
        // the search waits for the answer in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            searchCities();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal also ends here: GPSTracker then finds no position and the message says so.
        if (requestCode == REQUEST_LOCATION) {
            searchCities();
        }
    }

    /**
     * Builds a new GPSTracker on each call and reads its position only after canGetLocation
     * passes. Every outcome sets the visibility of both views, so a repeated search leaves no
     * stale list or message behind.
     */
    private void searchCities() {
        GPSTracker gpsTracker = new GPSTracker(this);
        if (!gpsTracker.canGetLocation()) {
            showMessage(getString(R.string.message_gps_localisation));
            return;
        }
        ArrayList<City> cityArrayList = new LocationHelper(this).findCityGps(gpsTracker.getLatitude(), gpsTracker.getLongitude());
        // An empty list means no city fell inside the box around the position.
        if (cityArrayList.isEmpty()) {
            showMessage(getString(R.string.message_gps_no_city));
            return;
        }
        messageTextView.setVisibility(View.GONE);
        cityListView.setVisibility(View.VISIBLE);
        cityListView.setAdapter(new CityAdapter(this, cityArrayList));
    }

    /**
     * Counterpart of the list branch of searchCities: it shows the text and hides the list.
     */
    private void showMessage(String message) {
        messageTextView.setText(message);
        messageTextView.setVisibility(View.VISIBLE);
        cityListView.setVisibility(View.GONE);
    }

    /**
     * Called by CityAdapter with the chosen city.
     */
    public void getSelectedCity(City city) {
        // The shared save ends with RESULT_OK and finish(), and SearchLocationDialog reads that
        // result to close itself too.
        SearchLocationDialog.saveSelectedCity(this, city);
    }
}
