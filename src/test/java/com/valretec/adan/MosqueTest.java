/*
 * Drives the mosque search end to end under Robolectric, with a local web service answering the
 * app's map requests for each test and both location permissions granted. searchFrom sets the
 * device's last known GPS fix and the saved search radius, opens the mosque screen, then waits
 * until its progress bar hides. The tests check the listed rows and distances, the not-found and
 * no-connection messages, and the route screen's distance, markers, polyline and travel-mode
 * switch. One test feeds RouteDirection a fixed JSON response and checks the decoded points.
 */
package com.valretec.adan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.valretec.adan.activities.MainActivity;
import com.valretec.adan.activities.MapMosqueActivity;
import com.valretec.adan.activities.MosqueActivity;
import com.valretec.adan.models.RouteMap;
import com.valretec.adan.settings.PreferencesLocalisation;
import com.valretec.adan.stubs.MapsUrlRouter;
import com.valretec.adan.stubs.MapsWebService;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.RouteDirection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.function.BooleanSupplier;

/**
 * Nearby mosques and the route to one, with the app's https requests to maps.googleapis.com
 * answered by MapsWebService on loopback from stubs/mosques.tsv.
 */
@RunWith(RobolectricTestRunner.class)
public class MosqueTest {

    // Avenue Mohammed V, Rabat: As-Sunna Mosque about 115 m away, the Grand Mosque about 1 km,
    // Hassan Mosque 1.6 km, the Kasbah Mosque 1.9 km, Casablanca's mosques about 90 km.
    private static final double RABAT_LAT = 34.0140;
    /**
     * With a 1500 m radius this point yields the two nearest mosques in the list above and leaves
     * out Hassan Mosque at 1.6 km.
     */
    private static final double RABAT_LNG = -6.8350;

    private final Application app = RuntimeEnvironment.getApplication();
    private MapsWebService service;

    @Before
    public void setUp() throws Exception {
        // The service is given port 0, and the router is then installed with whatever port the
        // service reports, so the app's requests reach this test's instance.
        service = new MapsWebService(0, MapsWebService.DEFAULT_DATA_FILE);
        MapsUrlRouter.install(service.getPort());
        // Both location permissions are granted so the mosque screen can read the last known
        // position that searchFrom sets.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp starts its own service;
        // failedRequestShowsErrorMessage stops it earlier as its failure case.
        service.stop();
    }

    @Test
    public void dashboardMenuOpensMosquesWithinRadiusNearestFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empties the queue of started intents so the next read returns the one the menu click
        // opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the location search that a first launch opens
        }
        shadowOf(main).clickMenuItem(R.id.action_mosque);
        Intent mosques = shadowOf(main).getNextStartedActivity();
        assertEquals(MosqueActivity.class.getName(), mosques.getComponent().getClassName());
        // The screen is started with the intent the menu produced, so the search runs as it does
        // from the dashboard.
        MosqueActivity activity = searchFrom(RABAT_LAT, RABAT_LNG, "1500", mosques);

        ListView list = activity.findViewById(R.id.list_view_mosque);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only two rows: at 1500 m the 1.6 km and farther mosques fall outside the radius, and the
        // nearer mosque comes first.
        assertEquals(2, list.getAdapter().getCount());
        // Distances under 1 km show in metres with two decimals, and longer ones in km with two
        // decimals.
        assertRow(list, 0, "As-Sunna Mosque", "114.33 m");
        assertRow(list, 1, "Grand Mosque of Rabat", "1.04 km");
    }

    @Test
    public void noneWithinRadiusShowsNotFoundAndChangedRadiusSearchesAgain() throws Exception {
        // Agdal, 2.2 km from the nearest mosque.
        MosqueActivity activity = searchFrom(34.0000, -6.8500, "1000");
        // The 1000 m radius comes back as "1 km" in the message.
        assertEquals("No mosque found within 1 km.",
                ((TextView) activity.findViewById(R.id.tv_error_mosque)).getText().toString());
        View changeRadius = activity.findViewById(R.id.btn_error_mosque);
        assertEquals(View.VISIBLE, changeRadius.getVisibility());

        changeRadius.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesLocalisation.class.getName(), settings.getComponent().getClassName());
        // The new radius is saved before the result arrives, so the search that the result starts
        // reads 2500 m, and 2.18 km then falls inside it.
        new PreferencesHelper(app).setDefaultRadiusMosque("2500");
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        waitForSearch(activity);

        ListView list = activity.findViewById(R.id.list_view_mosque);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertRow(list, 0, "As-Sunna Mosque", "2.18 km");
    }

    @Test
    public void tapOpensMapWithRouteAndWalkingAsksTheOtherMode() throws Exception {
        MosqueActivity activity = searchFrom(RABAT_LAT, RABAT_LNG, "1500");
        ListView list = activity.findViewById(R.id.list_view_mosque);
        // Position 1 is the Grand Mosque, by the nearest-first order checked in the first test.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapMosqueActivity.class.getName(), route.getComponent().getClassName());

        MapMosqueActivity map = Robolectric.buildActivity(MapMosqueActivity.class, route).setup().get();
        final TextView distance = map.findViewById(R.id.map_mosque_distance);
        // The route arrives from the service asynchronously, so the test polls until the distance
        // line is filled.
        waitFor(() -> distance.getText().length() > 0);
        assertEquals("Grand Mosque of Rabat",
                ((TextView) map.findViewById(R.id.map_mosque_name)).getText().toString());
        // 1043 m at 30 km/h by car.
        assertEquals("1.0 km, 2 mins", distance.getText().toString());

        // One-element array, because the lambda can only capture effectively final locals and
        // still has to hand the map out.
        final GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> shown[0] = googleMap);
        // Runs the posted getMapAsync callback so that shown[0] is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown[0].getMarkers().size());
        assertEquals(1, shown[0].getPolylines().size());
        // The drawn route's second point must lie at latitude 34.0233, within 1e-5 degrees.
        assertEquals(34.0233, shown[0].getPolylines().get(0).getPoints().get(1).latitude, 1e-5);

        // After a driving route only the walking entry sends a request.
        shadowOf(map).clickMenuItem(R.id.action_map_walking);
        // The same 1043 m in 13 minutes is about 80 m a minute, roughly 4.8 km/h.
        waitFor(() -> distance.getText().toString().equals("1.0 km, 13 mins"));
        // Still one polyline: the walking route replaces the driving one rather than being drawn
        // beside it.
        assertEquals(1, shown[0].getPolylines().size());
    }

    @Test
    public void failedRequestShowsErrorMessage() throws Exception {
        // With the service down before the screen opens, its request fails and the no-connection
        // text must show.
        service.stop();
        MosqueActivity activity = searchFrom(RABAT_LAT, RABAT_LNG, "1500");

        assertEquals(app.getString(R.string.message_error_no_connection),
                ((TextView) activity.findViewById(R.id.tv_error_mosque)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.list_view_mosque).getVisibility());
    }

    @Test
    public void noPositionShowsGpsMessage() {
        // No last known location is set in this test, so the screen has no position to search
        // from.
        MosqueActivity activity = Robolectric.buildActivity(MosqueActivity.class).setup().get();

        TextView error = activity.findViewById(R.id.tv_error_mosque);
        assertEquals(app.getString(R.string.message_gps_localisation), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void routeDirectionDecodesKnownPolyline() throws Exception {
        // The worked example of Google's encoded polyline format description.
        JSONObject response = new JSONObject("{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"12 km\"},"
                + "\"duration\":{\"text\":\"20 mins\"}}],"
                + "\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}],\"status\":\"OK\"}");

        // The first route's first leg supplies the distance and duration texts, and its overview
        // polyline supplies the three points below.
        RouteMap routeMap = new RouteDirection().getRouteMap(response);

        assertEquals("12 km", routeMap.getDistance());
        assertEquals("20 mins", routeMap.getDuration());
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(3, routeMap.getDirection().size());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], routeMap.getDirection().get(i).latitude, 1e-9);
            assertEquals(expected[i][1], routeMap.getDirection().get(i).longitude, 1e-9);
        }
    }

    /**
     * Puts the device at the position with the radius in metres, opens the mosque screen with
     * the intent and waits for its search to end.
     */
    private MosqueActivity searchFrom(double lat, double lng, String radius) throws Exception {
        return searchFrom(lat, lng, radius, new Intent(app, MosqueActivity.class));
    }

    private MosqueActivity searchFrom(double lat, double lng, String radius, Intent start) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        ShadowLocationManager locationManager =
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The provider is enabled and given the fix as its last known location, which is the only
        // position these tests supply.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The radius is a string of metres, such as "1500", and is stored before the screen starts
        // and reads it.
        new PreferencesHelper(app).setDefaultRadiusMosque(radius);

        MosqueActivity activity = Robolectric.buildActivity(MosqueActivity.class, start).setup().get();
        // setup() can return before the response arrives, so the test must wait before any
        // assertion.
        waitForSearch(activity);
        return activity;
    }

    private static void waitForSearch(MosqueActivity activity) throws Exception {
        final View progress = activity.findViewById(R.id.progressBar_mosque);
        // The progress bar leaving VISIBLE marks the end of the search, whether it found rows,
        // found none or failed.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    /**
     * Runs the main looper, where Volley delivers, until done holds or about 5 s have passed.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // 200 rounds of 25 ms give the 5 s limit; the sleep lets background work finish, and idle
        // then runs whatever that work posted to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static void assertRow(ListView list, int position, String name, String distance) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.txt_mosque_name)).getText().toString());
        assertEquals(distance, ((TextView) row.findViewById(R.id.txt_mosque_distance)).getText().toString());
    }
}
