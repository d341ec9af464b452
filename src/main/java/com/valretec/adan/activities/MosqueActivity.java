/*
 * Shows mosques near the device and opens a map for the one the user taps. onCreate applies the
 * locale, binds the views and their handlers, prepares an interstitial ad and then calls
 * getMosqueByGPS. getMosqueByGPS checks the location permission, reads the position into myLat and
 * myLon, and sends a Volley GET built from that position, the saved radius and a language. The
 * JSON reply refills the shared mosqueArrayList, which the adapter shows sorted. A tap stores the
 * row in selectedMosque, then either shows a loaded Facebook interstitial, whose dismissal opens
 * the map, or opens the map at once.
 */
package com.valretec.adan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.valretec.adan.AppController;
import com.valretec.adan.R;
import com.valretec.adan.adapters.MosqueAdapter;
import com.valretec.adan.models.Mosque;
import com.valretec.adan.settings.PreferencesLocalisation;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.Functions;
import com.valretec.adan.utils.GPSTracker;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosqueActivity extends AppCompatActivity {


    final String TAG = MosqueActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * the location request resumes the search.
     */
    private static final int REQUEST_LOCATION = 0;

    private Activity mActivity = this;
    /**
     * Set in initLayout after the locale update and used later for the error texts, so initLayout
     * must run before any reply arrives.
     */
    private Resources resources;

    private ListView listView;
    private ProgressBar mosqueProgressBar;
    private TextView errorTextView;
    private Button changeRadiusButton;
    private FloatingActionButton fab;


    private MosqueAdapter mosqueAdapter;
    private PreferencesHelper preferencesHelper;
    private Functions functions = new Functions();
    /**
     * Shared by the adapter and the request callbacks, which clear and refill this same object and
     * then notify the adapter; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private ArrayList<Mosque> mosqueArrayList = new ArrayList<>();


    private static final String screenName = "Mosque Screen";
    /**
     * Every mosque request is queued under this tag so onDestroy can cancel any that are still
     * pending.
     */
    String tag_json_load_mosque = "tag_json_load_mosque";
    /**
     * Set by getLocation; getMosqueByGPS sends the request only when it is true.
     */
    private boolean gps = false;
    /**
     * Last position read by getLocation. It goes into the request URL and each mosque's distance,
     * and is passed to the map screen.
     */
    private double myLat, myLon;
    /**
     * The last tapped mosque; openMapActivity reads it, including when it runs later from an ad
     * dismissal.
     */
    Mosque selectedMosque = new Mosque();


    /**
     * Built only when the ad type is admob; requestNewInterstitial assumes it exists.
     */
    private PublisherInterstitialAd mInterstitialAd;
    /**
     * On the non-admob path this is built in onCreate; on the admob path it is built only after
     * the AdMob ad fails to load, so it can be null when a row is tapped.
     */
    private com.facebook.ads.InterstitialAd fbInterstitialAd;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the radius settings screen searches again whatever the result code, so
        // a changed radius takes effect.
        if (requestCode == GlobalVariables.request_code_mosque) {
            getMosqueByGPS();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mosque);
        preferencesHelper = new PreferencesHelper(getApplicationContext());
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_fragment_mosque));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // initLayout also finds the views, including listView, so it must run before the adapter
        // is set below.
        initLayout();

        mosqueAdapter = new MosqueAdapter(mActivity, mosqueArrayList);
        listView.setAdapter(mosqueAdapter);


        // The ad type preference picks the path. With admob, a publisher interstitial loads and a
        // Facebook one is tried only if that load fails; any other value uses Facebook directly.
        if (new PreferencesHelper(mActivity).getAdsType().equals("admob")) {
            mInterstitialAd = new PublisherInterstitialAd(mActivity);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_mosque));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    // The fallback ad is created and loaded here; the row click handler shows it
                    // once isAdLoaded reports true.
                    fbInterstitialAd = new com.facebook.ads.InterstitialAd(mActivity, getString(R.string.facebook_interstitial_id));
                    fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Dismissing the ad opens the map for selectedMosque, so the ad delays
                            // the navigation rather than replacing it.
                            openMapActivity();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                    fbInterstitialAd.loadAd();
                }

                @Override
                public void onAdClosed() {
                    // A fresh ad is requested before navigating so another one can be ready later.
                    requestNewInterstitial();
                    openMapActivity();
                }
            });
            // Begin loading your interstitial.
            requestNewInterstitial();
        } else {
            fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_interstitial_id));
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openMapActivity();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Loading starts now so the ad may be ready by the first tap; until then taps open the
            // map directly.
            fbInterstitialAd.loadAd();
        }


        // First search. It may stop at the permission request and resume from
        // onRequestPermissionsResult.
        getMosqueByGPS();


        new AdsHelper(MosqueActivity.this).showBannerAds(findViewById(R.id.adsBanner), true, getString(R.string.admob_banner_mosque));
    }


    /**
     * Builds a publisher request that marks the debug phone as a test device and loads it into
     * mInterstitialAd, which exists only on the admob path.
     */
    private void requestNewInterstitial() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The caller sets the message first. The radius button stays hidden because a wider radius
     * cannot help without a position.
     */
    private void showErrorGpsLayout() {
        errorTextView.setVisibility(View.VISIBLE);
        changeRadiusButton.setVisibility(View.INVISIBLE);
        mosqueProgressBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from initComponents after the views are found, since every listener attaches to those
     * fields.
     */
    public void initAction() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button reruns the whole chain: permission check, new position, new
                // request.
                getMosqueByGPS();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //Get Item from List View
                selectedMosque = mosqueArrayList.get(i);
                // A loaded Facebook ad is shown and the map opens on its dismissal; otherwise the
                // map opens at once.
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    // Show the ad
                    fbInterstitialAd.show();
                } else {
                    openMapActivity();
                }
            }
        });


        changeRadiusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, PreferencesLocalisation.class);
                // Started for a result so onActivityResult can search again with the new radius.
                startActivityForResult(intent, GlobalVariables.request_code_mosque);
            }
        });
    }

    /**
     * Passes the chosen mosque's position and name, plus the user's own position, under the
     * GlobalVariables keys.
     */
    private void openMapActivity() {
        Intent intentmosque = new Intent(mActivity, MapMosqueActivity.class);
        intentmosque.putExtra(GlobalVariables.keyLat, selectedMosque.getLatitude());
        intentmosque.putExtra(GlobalVariables.keyLng, selectedMosque.getLongitude());
        intentmosque.putExtra(GlobalVariables.keyName, selectedMosque.getName());
        intentmosque.putExtra(GlobalVariables.keyLatitude, myLat);
        intentmosque.putExtra(GlobalVariables.keyLongitude, myLon);
        startActivity(intentmosque);
    }


    public void initComponents() {
        listView = findViewById(R.id.list_view_mosque);
        fab = findViewById(R.id.fab_mosque);
        mosqueProgressBar = findViewById(R.id.progressBar_mosque);
        errorTextView = findViewById(R.id.tv_error_mosque);
        changeRadiusButton = findViewById(R.id.btn_error_mosque);
        initAction();
    }

    /**
     * Puts the saved language, or the device default when none is saved, into the resources
     * configuration and keeps those resources for later lookups. It then binds the views.
     */
    public void initLayout() {
        String language = preferencesHelper.getDefaultLanguage();
        if (!language.isEmpty()) {
            Locale locale = new Locale(language);
            resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        } else {
            resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = Locale.getDefault();
            resources.updateConfiguration(conf, dm);
        }

        initComponents();
    }

    /**
     * Reads the current position; gps is true only when a non-zero position was found.
     */
    private void getLocation() {
        GPSTracker gpsTracker = new GPSTracker(mActivity);
        // When the tracker cannot get a location, myLat and myLon keep whatever values they held
        // before.
        if (gpsTracker.canGetLocation()) {
            myLat = gpsTracker.getLatitude();
            myLon = gpsTracker.getLongitude();
            if (myLat == 0 && myLon == 0) {
                gps = false;
            } else {
                gps = true;
            }
        } else {
            gps = false;
        }
    }

    /**
     * For example, 48.85 and 2.35 with radius 5000 and language fr append
     * &location=48.85,2.35&radius=5000&language=fr to the base URL.
     */
    public String getLienPlace(double Lat, double Lon, int defaultRadiusMosque, String language) {
        return GlobalVariables.url_mosque + "&location=" + Lat + "," + Lon + "&radius=" + defaultRadiusMosque + "&language=" + language;
    }

    private void loadMosqueRequest() {
        // Only the progress bar is visible while the request runs; every reply path hides it
        // again.
        mosqueProgressBar.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.INVISIBLE);
        changeRadiusButton.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);

        String language = preferencesHelper.getDefaultLanguage();
        // With no saved language, the device's language code is sent instead.
        if (language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        // The saved radius must parse as a whole number, or parseInt throws before any request is
        // sent.
        int radius = Integer.parseInt(preferencesHelper.getDefaultRadiusMosque());
        String urlMosque = getLienPlace(myLat, myLon, radius, language);
        Log.e("urlMosque", urlMosque);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                urlMosque,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("loadMosqueRequest", response.toString());
                        try {
                            // The status string picks the outcome: OK fills the list, ZERO_RESULTS
                            // shows the radius message with the change button, and any other value
                            // shows a service error.
                            switch (response.getString(GlobalVariables.keyStatus)) {
                                case "OK":
                                    // Cleared before refilling so results from an earlier search
                                    // do not remain.
                                    mosqueArrayList.clear();
                                    JSONArray jsonArray = response.getJSONArray(GlobalVariables.keyResults);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Mosque mosqueItem = new Mosque();
                                        mosqueItem.setId(jsonObject.getString(GlobalVariables.keyId));
                                        mosqueItem.setName(jsonObject.getString(GlobalVariables.keyName));
                                        mosqueItem.setVicinity(jsonObject.getString(GlobalVariables.keyVicinity));

                                        // Each result's coordinates come from nested geometry and
                                        // location objects under the GlobalVariables keys; a
                                        // missing level throws JSONException.
                                        double latitude = jsonObject.getJSONObject(GlobalVariables.keyGeometry).getJSONObject(GlobalVariables.keylocation).getDouble(GlobalVariables.keyLat);
                                        mosqueItem.setLatitude(latitude);
                                        double longitude = jsonObject.getJSONObject(GlobalVariables.keyGeometry).getJSONObject(GlobalVariables.keylocation).getDouble(GlobalVariables.keyLng);
                                        mosqueItem.setLongitude(longitude);

                                        // distanceBetween writes the distance in metres into
                                        // results[0], so a one-element array is enough.
                                        float[] results = {0};
                                        Location.distanceBetween(myLat, myLon,
                                                latitude, longitude,
                                                results);
                                        mosqueItem.setDistance(results[0]);
                                        mosqueArrayList.add(mosqueItem);
                                    }
                                    // Sorted by Mosque's own compareTo before the adapter is
                                    // notified.
                                    Collections.sort(mosqueArrayList);
                                    errorTextView.setVisibility(View.INVISIBLE);
                                    changeRadiusButton.setVisibility(View.INVISIBLE);
                                    mosqueAdapter.notifyDataSetChanged();
                                    listView.setVisibility(View.VISIBLE);
                                    break;
                                case "ZERO_RESULTS":
                                    mosqueArrayList.clear();
                                    mosqueAdapter.notifyDataSetChanged();
                                    // The radius is integer-divided by 1000 for the message, so
                                    // 5000 shows 5 and 1500 shows 1.
                                    errorTextView.setText(resources.getString(R.string.message_mosque_not_found, Integer.valueOf(preferencesHelper.getDefaultRadiusMosque()) / 1000));
                                    errorTextView.setVisibility(View.VISIBLE);
                                    changeRadiusButton.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.INVISIBLE);
                                    break;
                                default:
                                    mosqueArrayList.clear();
                                    mosqueAdapter.notifyDataSetChanged();
                                    errorTextView.setText(resources.getString(R.string.message_service_not_found));
                                    errorTextView.setVisibility(View.VISIBLE);
                                    changeRadiusButton.setVisibility(View.INVISIBLE);
                                    listView.setVisibility(View.INVISIBLE);
                                    break;
                            }
                        } catch (JSONException e) {
                            // An item missing a field ends here after the list was cleared and
                            // partly refilled, so it is emptied and the adapter told, as in the
                            // other error branches.
                            mosqueArrayList.clear();
                            mosqueAdapter.notifyDataSetChanged();
                            errorTextView.setText(resources.getString(R.string.message_service_not_found));
                            errorTextView.setVisibility(View.VISIBLE);
                            changeRadiusButton.setVisibility(View.INVISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                        }
                        // Runs after every outcome of a received reply, including a parse failure.
                        mosqueProgressBar.setVisibility(View.INVISIBLE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure empties the list and shows the text that
                // getErrorRequest builds from the error.
                VolleyLog.d("loadMosqueRequest", "Error: " + error.getMessage());
                errorTextView.setText(functions.getErrorRequest(error, mActivity));
                errorTextView.setVisibility(View.VISIBLE);
                mosqueArrayList.clear();
                mosqueAdapter.notifyDataSetChanged();
                mosqueProgressBar.setVisibility(View.INVISIBLE);
                changeRadiusButton.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_load_mosque);
    }

    /**
     * Does nothing further when permission is not yet granted; the search resumes only from
     * onRequestPermissionsResult after a grant.
     */
    private void getMosqueByGPS() {
        if (mayRequestLocation()) {
            getLocation();
            if (gps) {
                loadMosqueRequest();
            } else {
                errorTextView.setText(getString(R.string.message_gps_localisation));
                showErrorGpsLayout();
            }
        }
    }

    /**
     * Returns true when location can be read now: below Android 6.0, where permissions are granted
     * at install, or when coarse location is already granted. Otherwise it asks for the
     * permission, after a rationale dialog when the system says one is due, and returns false.
     */
    private boolean mayRequestLocation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.e("checkSelfPermission", "true");
            return true;
        }
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Log.e("should Show Permission", "if");
            showMessageOKCancel(getString(R.string.permission_rationale),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing
                        }
                    });
        } else {
            Log.e("should Show Permission", "else");
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            Log.e("on Permissions Result", "if");
            // Only a single granted result resumes the search; a denial leaves the screen as it
            // is.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("on Permissions Result", "granted");
                getMosqueByGPS();
            }
        }
    }

    /**
     * Not cancelable, so the dialog closes only through OK or Cancel, each running its own
     * listener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.title_btn_ok), okListener)
                .setNegativeButton(getString(R.string.title_btn_cancel), cancelListener)
                .create()
                .show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen, as back does.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any mosque request still pending so its callbacks do not update the views of a
        // destroyed activity.
        AppController.getInstance().getRequestQueue().cancelAll(tag_json_load_mosque);
    }
}
