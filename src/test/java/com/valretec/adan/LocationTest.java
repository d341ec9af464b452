/*
 * Robolectric tests of choosing a city by manual search and by GPS, of the first launch that ends
 * once a city is saved, and of the Qibla compass. The tests assert on real city names from the
 * database. Background loading is awaited with idle(), a fixed ten rounds of sleeping and running
 * the main looper. Started activities are pulled one at a time with nextStarted. GPS tests place
 * the device with setDevicePosition before building the activity, and the Qibla test reads the
 * compass bitmap's red pixels to find the side of the arrow's head.
 */
package com.valretec.adan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valretec.adan.activities.MainActivity;
import com.valretec.adan.activities.QiblaActivity;
import com.valretec.adan.dialogs.SearchGPSLocationActivity;
import com.valretec.adan.dialogs.SearchLocationDialog;
import com.valretec.adan.dialogs.SearchManualLocationActivity;
import com.valretec.adan.models.City;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DbHelperPrayer;
import com.valretec.adan.utils.helper.LocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Choosing the city (manual and GPS search), the first launch it ends, and the Qibla compass,
 * all over the real Locations.db asset.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private Application app;

    /**
     * Nothing is saved here, so each test starts with no city and with the first-launch flag as
     * the app's preferences leave it by default.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstLaunchManualSearchSavesCityAndUpdatesDashboard() {
        // First launch: the dashboard opens the search by itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the dashboard's background work time before its started intents are read.
        idle();
        assertEquals(SearchLocationDialog.class.getName(), nextStarted(main.get()).getComponent().getClassName());
        // Qibla stays disabled while no city is saved.
        assertFalse(main.get().findViewById(R.id.ib_qibla).isEnabled());

        // The choice dialog is built on its own. Its manual button must start the manual search
        // for a result, which is answered further down.
        ActivityController<SearchLocationDialog> choice = Robolectric.buildActivity(SearchLocationDialog.class).setup();
        choice.get().findViewById(R.id.btn_search_manual).performClick();
        ShadowActivity.IntentForResult search = shadowOf(choice.get()).getNextStartedActivityForResult();
        assertEquals(SearchManualLocationActivity.class.getName(), search.intent.getComponent().getClassName());

        SearchManualLocationActivity manual = Robolectric.buildActivity(SearchManualLocationActivity.class, search.intent).setup().get();
        EditText field = manual.findViewById(R.id.et_search_location);
        ListView list = manual.findViewById(R.id.list_view_location);
        // The first tap is expected to pick a country, since the saved city ends up in Morocco.
        // The second text then narrows that country's list to the single city tapped next.
        field.setText("Mor");
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        field.setText("Sal");
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        // Lets the save, the preference write and the change-location broadcast complete before
        // the checks.
        idle();

        assertTrue(manual.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
        assertFalse(new PreferencesHelper(app).isFirstTime());
        City saved = new DbHelperPrayer(app).getLocationBD();
        assertEquals("Salé", saved.getName());
        assertEquals("Maroc", saved.getCountryNameFr());
        // The time zone and method come from the database entry for the city, not from the
        // dashboard.
        assertEquals(0.0, saved.getTimeZone(), 0);
        assertEquals(3, saved.getMethod());

        // The broadcast reloads the dashboard that stayed behind the search.
        assertEquals("Salé, Morocco", ((TextView) main.get().findViewById(R.id.tv_prayer_location)).getText().toString());
        assertTrue(main.get().findViewById(R.id.ib_qibla).isEnabled());
        assertNotEquals("", ((TextView) main.get().findViewById(R.id.tv_next_prayer_name)).getText().toString());

        // The choice dialog closes with the search's result.
        shadowOf(choice.get()).receiveResult(search.intent, Activity.RESULT_OK, new Intent());
        assertTrue(choice.get().isFinishing());

        // A second launch opens no search.
        while (nextStarted(main.get()) != null) {
            // drops what was started before
        }
        // The loop above drains every intent started so far, so the loop below sees only what this
        // second dashboard starts.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Checks every intent the second dashboard starts; one without a component compares as an
        // empty name.
        for (Intent next = nextStarted(second); next != null; next = nextStarted(second)) {
            assertNotEquals(SearchLocationDialog.class.getName(), next.getComponent() == null ? "" : next.getComponent().getClassName());
        }
    }

    @Test
    public void searchTextMatchingNoCountryListsNothing() {
        // Before any text is typed, the full list must show more than one entry.
        SearchManualLocationActivity manual = Robolectric.buildActivity(SearchManualLocationActivity.class).setup().get();
        ListView list = manual.findViewById(R.id.list_view_location);
        assertTrue(list.getAdapter().getCount() > 1);

        ((EditText) manual.findViewById(R.id.et_search_location)).setText("Atlantis");

        // A text with no match empties the list and shows the empty-list message.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, manual.findViewById(R.id.tv_empty_location).getVisibility());
    }

    @Test
    public void gpsPositionNearRabatListsRabatAndSaleAndChoosingOneSavesIt() {
        // Set before the activity is built, so the fix is already in place when the activity is
        // set up.
        setDevicePosition(34.03, -6.83);
        SearchGPSLocationActivity gps = Robolectric.buildActivity(SearchGPSLocationActivity.class).setup().get();

        ListView list = gps.findViewById(R.id.list_view_gps_city);
        // Exactly two cities are expected near this point in no fixed order, so either name is
        // accepted for the first row.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String name = ((TextView) row.findViewById(R.id.tv_city_name)).getText().toString();
        assertTrue(name, name.equals("Rabat") || name.equals("Salé"));

        // Clicking the row view itself must save the city, broadcast the change and finish with
        // RESULT_OK.
        row.performClick();

        assertTrue(gps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gps).getResultCode());
        assertEquals(name, new DbHelperPrayer(app).getLocationBD().getName());
        // The change-location broadcast must be the first broadcast sent in this test.
        assertEquals(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void gpsPositionFarFromEveryCityListsNone() {
        // A point far from every city, so no row can be offered.
        setDevicePosition(0, -30);
        SearchGPSLocationActivity gps = Robolectric.buildActivity(SearchGPSLocationActivity.class).setup().get();

        assertEquals(View.GONE, gps.findViewById(R.id.list_view_gps_city).getVisibility());
        assertEquals(app.getString(R.string.message_gps_no_city),
                ((TextView) gps.findViewById(R.id.tv_gps_message)).getText().toString());
        // With nothing to choose from, the screen hides the list, shows the message and stays
        // open.
        assertFalse(gps.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qiblaArrowPointsEastFromRabatAndWestFromKarachi() {
        // Mecca is south-east of Rabat (bearing about 91 degrees) and south-west of Karachi
        // (about 267 degrees), so the arrow, drawn pointing up, is turned to lie across the
        // compass with its head on the right or on the left.
        assertEquals("right", qiblaArrowHeadSide("MA", "Rabat", "Morocco"));
        assertEquals("left", qiblaArrowHeadSide("PK", "Karachi", "Pakistan"));
    }

    /**
     * Saves the city, opens the Qibla screen and tells on which side of the compass the arrow's
     * head is: the red pixels there spread much higher and lower than those of the shaft.
     */
    private String qiblaArrowHeadSide(String countryCode, String cityName, String countryName) {
        // Takes the first match of the lookup and saves it as the current city before the Qibla
        // screen is built, so the screen shows it.
        City city = new LocationHelper(app).findCityByCountry(countryCode, 1, cityName).get(0);
        new DbHelperPrayer(app).saveLocationBD(city);
        QiblaActivity qibla = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        assertEquals(cityName, ((TextView) qibla.findViewById(R.id.qibla_city)).getText().toString());
        assertEquals(countryName, ((TextView) qibla.findViewById(R.id.qibla_country)).getText().toString());

        // Assumes the compass view holds a BitmapDrawable and reads its pixels directly.
        Bitmap compass = ((BitmapDrawable) ((ImageView) qibla.findViewById(R.id.imageViewCompass)).getDrawable()).getBitmap();
        // Index 0 is the left half of the image and 1 the right; for each half, the topmost and
        // bottommost rows that hold an arrow-red pixel.
        int[] minY = {Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] maxY = {-1, -1};
        for (int x = 0; x < compass.getWidth(); x++) {
            for (int y = 0; y < compass.getHeight(); y++) {
                int pixel = compass.getPixel(x, y);
                // Red above 150 with green and blue both below 100 counts as arrow red.
                if (Color.red(pixel) > 150 && Color.green(pixel) < 100 && Color.blue(pixel) < 100) {
                    int side = x < compass.getWidth() / 2 ? 0 : 1;
                    minY[side] = Math.min(minY[side], y);
                    maxY[side] = Math.max(maxY[side], y);
                }
            }
        }
        int spreadLeft = maxY[0] - minY[0];
        int spreadRight = maxY[1] - minY[1];
        // Lying across the compass, the shaft is thin in height while the head is tall, so a side
        // spread more than twice the other holds the head. For example, spreads of 10 on the left
        // and 40 on the right give "right". A half with no red pixel gets Integer.MIN_VALUE as its
        // spread, and doubling that overflows to 0, so any positive spread on the other side wins.
        if (spreadRight > 2 * spreadLeft) {
            return "right";
        }
        // When neither side wins, both spreads go into the returned text, so the assertion's
        // failure message shows them.
        return spreadLeft > 2 * spreadRight ? "left" : "neither (" + spreadLeft + ", " + spreadRight + ")";
    }

    private void setDevicePosition(double latitude, double longitude) {
        // The permission and an enabled provider are both set, so the GPS screen can read the last
        // known fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static void tapRow(ListView list, int position) {
        // Builds a fresh view for the row and clicks it. This works only if the adapter sets the
        // listener on the row view, since the ListView's own item click is not used.
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static Intent nextStarted(Activity activity) {
        // Pops the next intent this activity started, or null if none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Lets the AsyncTasks finish on their background threads and runs what they post back.
     */
    private static void idle() {
        // A fixed wait with no condition to check: ten rounds of a 30 ms sleep followed by a
        // main-looper idle, about 300 ms in all.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
