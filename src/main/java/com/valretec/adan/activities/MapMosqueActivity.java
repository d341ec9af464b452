/*
 * Shows a route from the user's position to a mosque on a Google map. onCreate reads the mosque
 * name and both coordinate pairs from the launching intent, then asks the map fragment for its
 * map. onMapReady sets up the map, places a start and an end marker and requests a driving route.
 * getRouteRequest calls the Google Directions web service through the app-wide Volley queue; its
 * response listener redraws the markers, a polyline and the distance and duration text. The
 * options menu requests driving or walking routes, gated by the isDriving flag, and onDestroy
 * cancels pending requests by their tag.
 */
package com.valretec.adan.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.valretec.adan.AppController;
import com.valretec.adan.R;
import com.valretec.adan.models.RouteMap;
import com.valretec.adan.utils.Functions;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.RouteDirection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMosqueActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap googleMap;
    private TextView mosqueDistanceTextView;
    private ProgressDialog pDialog;
    /**
     * Tag attached to every route request so that onDestroy can cancel them together through the
     * shared queue.
     */
    final String tag_load_route = "load_route";
    private LatLng fromPosition, toPosition;
    /**
     * Flipped after each successful route response: true draws the next line blue, false draws it
     * green. It also gates the menu, since the driving item only sends a request while it is true
     * and the walking item only while it is false.
     */
    private Boolean isDriving = true;
    private RouteDirection routeDirection = new RouteDirection();
    private Functions functions = new Functions();
    /**
     * Kept as fields because googleMap.clear() in the route response removes the markers, and
     * these same options are added again after each clear.
     */
    private MarkerOptions markerStart = new MarkerOptions(), markerEnd = new MarkerOptions();

    private static final String screenName = "Map Mosque Screen";

    public MapMosqueActivity() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        //tool bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        final TextView mosqueName = findViewById(R.id.map_mosque_name);
        mosqueDistanceTextView = findViewById(R.id.map_mosque_distance);

        // Missing coordinate extras default to 0.0, so an intent without them gives a LatLng at
        // 0,0 rather than an error.
        String mName = getIntent().getStringExtra(GlobalVariables.keyName);
        double mLat = getIntent().getDoubleExtra(GlobalVariables.keyLat, 0.00);
        double mLng = getIntent().getDoubleExtra(GlobalVariables.keyLng, 0.00);
        double userLat = getIntent().getDoubleExtra(GlobalVariables.keyLatitude, 0.00);
        double userLng = getIntent().getDoubleExtra(GlobalVariables.keyLongitude, 0.00);

        mosqueName.setText(mName);

        fromPosition = new LatLng(userLat, userLng);
        toPosition = new LatLng(mLat, mLng);
        // Any exception while requesting the map only shows a short toast; the activity stays open
        // without a map.
        try {
            // Loading map
            initializeMap();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Sorry!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the map asynchronously if it has not been created yet.
     */
    private void initializeMap() {
        // The map arrives later through onMapReady, which sets googleMap; until then the menu
        // items send no requests because they check googleMap for null.
        if (googleMap == null) {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            supportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        if (googleMap == null) {
            Toast.makeText(getApplicationContext(),
                    "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        } else {

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            markerStart.icon(BitmapDescriptorFactory.fromResource(
                    R.drawable.ic_marke_from));
            markerEnd.icon(BitmapDescriptorFactory.fromResource(
                    R.drawable.ic_marker_to));

            // The marker positions come from the intent values stored in onCreate.
            markerEnd.position(toPosition);
            markerEnd.draggable(true);
            markerStart.position(fromPosition);
            markerStart.draggable(true);

            // Animate the camera to the user location with a zoom of 15.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(fromPosition)
                    .zoom(15)
                    .build();
            // The camera centres on the user, not on the mosque, so a distant mosque may be off
            // screen until the user pans.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            if (fromPosition != null && toPosition != null) {
                googleMap.addMarker(markerStart);
                googleMap.addMarker(markerEnd);
                // The first request is for driving; with isDriving still true, its line is drawn
                // blue.
                getRouteRequest(fromPosition, toPosition, "driving");
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        "Unable to trace route!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds a Directions API GET URL from the two coordinates and the travel mode, shows a
     * cancelable progress dialog and queues the request. The response listener redraws only when
     * the JSON status is "OK"; any other status leaves the map as it was and just hides the
     * dialog.
     */
    public void getRouteRequest(LatLng from, LatLng to, final String mode) {
        showPDialog(MapMosqueActivity.this, getString(R.string.message_loading_route), true);

        // Coordinates are appended with Java's default double formatting, for example
        // origin=10.5,20.25, and units=metric asks for metric distance text.
        final String url = "https://maps.googleapis.com/maps/api/directions/json" +
                "?key=" + getString(R.string.google_key) +
                "&origin=" + from.latitude + "," + from.longitude +
                "&destination=" + to.latitude + "," + to.longitude +
                "&sensor=false&units=metric&mode=" + mode;
        // Logs the query part only, without the API key.
        Log.e("urlRoute", "origin=" + from.latitude + "," + from.longitude +
                "&destination=" + to.latitude + "," + to.longitude + "&mode=" + mode);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("GetRouteRequest", response.toString());
                                try {

                                    if (response.getString(GlobalVariables.keyStatus).equals("OK")) {

                                        // Clearing removes the previous polyline and both markers,
                                        // which is why the markers are added back below.
                                        googleMap.clear();

                                        // routeDirection turns the Directions JSON into distance
                                        // and duration text plus the list of points along the
                                        // path.
                                        RouteMap routeMap = routeDirection.getRouteMap(response);

                                        // title_map_mosque_dist takes the distance as its first
                                        // argument and the duration as its second.
                                        mosqueDistanceTextView.setText(getString(R.string.title_map_mosque_dist, routeMap.getDistance(), routeMap.getDuration()));
                                        ArrayList<LatLng> direction = routeMap.getDirection();

                                        // Each point of the path becomes a vertex of a
                                        // 10-pixel-wide line, in list order.
                                        PolylineOptions rectLine = new PolylineOptions().width(10);

                                        for (LatLng latLng : direction)
                                            rectLine.add(latLng);

                                        googleMap.addMarker(markerStart);
                                        googleMap.addMarker(markerEnd);
                                        // Adding route on the map
                                        if (isDriving) {
                                            rectLine.color(Color.BLUE);
                                            isDriving = false;
                                        } else {
                                            rectLine.color(Color.GREEN);
                                            isDriving = true;
                                        }
                                        googleMap.addPolyline(rectLine);
                                    }

                                } catch (JSONException e) {
                                    // A JSONException, such as a missing status key, shows a
                                    // generic HTTP error toast instead of a route.
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getResources().getString(R.string.message_error_http), Toast.LENGTH_LONG).show();
                                }
                                // Placed after the try/catch so the dialog closes on success, on a
                                // non-OK status and on a JSON error alike.
                                hidePDialog();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // functions.getErrorRequest turns the Volley error into the message shown.
                        Toast.makeText(
                                getApplicationContext(),
                                functions.getErrorRequest(error, getApplicationContext()),
                                Toast.LENGTH_LONG).show();
                        hidePDialog();
                    }
                });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag_load_route);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting a mode whose flag state does not match sends nothing; the call to super still
        // runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_map_driving:
                // After the first successful driving response isDriving is false, so this item
                // stays idle until a walking response sets it back to true.
                if (isDriving && googleMap != null)
                    getRouteRequest(fromPosition, toPosition, "driving");
                break;
            case R.id.action_map_walking:
                if (!isDriving && googleMap != null)
                    getRouteRequest(fromPosition, toPosition, "walking");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hidePDialog();
        // Cancelling by tag means Volley delivers no response or error for requests still pending
        // when the activity is destroyed.
        AppController.getInstance().getRequestQueue().cancelAll(tag_load_route);
    }

    /**
     * Nulling the field makes the next showPDialog build a fresh dialog.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Reuses an existing dialog, so a second request while one is showing only updates its
     * message. cancelable lets the back key close it, while touches outside never do.
     */
    private void showPDialog(Context context, String msg, Boolean cancelable) {
        if (pDialog == null) {
            pDialog = new ProgressDialog(context);
        }
        pDialog.setCancelable(cancelable);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage(msg);
        pDialog.show();
    }
}
