package com.valretec.adan.activities;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valretec.adan.R;
import com.valretec.adan.models.City;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;
import com.valretec.adan.utils.helper.DbHelperPrayer;

import java.util.Locale;

public class QiblaActivity extends AppCompatActivity implements SensorEventListener {


    private static final String screenName = "Qibla Screen";
    Bitmap bitmapFinal;
    /**
     * Fixed target in decimal degrees; every bearing is computed toward this point.
     */
    public static final double qiblaLat = 21.42251; // latitude de La mecque
    public static final double qiblaLong = 39.82621; // longitude de La mecque

    private TextView txt_city, txt_country;
    private ImageView imageViewQibla;
    private SensorManager mSensorManager;
    private float currentDegree = 0f;
    private Activity mActivity = this;
    private PreferencesHelper preferencesHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_qibla);
        preferencesHelper = new PreferencesHelper(mActivity);
        // On met en place notre toolbar
        //recup la toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        //definit le nom de la toolbar
        toolbar.setTitle(getString(R.string.title_fragment_qibla));
        //insere la toolbar
        setSupportActionBar(toolbar);
        //place le boutton the back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mSensorManager = (SensorManager) mActivity.getApplicationContext().
                getSystemService(Context.SENSOR_SERVICE);
        imageViewQibla = findViewById(R.id.imageViewCompass);
        txt_city = findViewById(R.id.qibla_city);
        txt_country = findViewById(R.id.qibla_country);
        getLocation();

        //Show ads Admob
        AdsHelper adsHelper = new AdsHelper(this);
        RelativeLayout adsBannerContainer = findViewById(R.id.adsBanner);
        adsHelper.showBannerAds(adsBannerContainer, true, getString(R.string.admob_banner_qibla));
    }

    /**
     * @param lat1: Latitude GPS
     * @param long1  : Longitude GPS
     * @param lat2 : Latitude La Mecque
     * @param long2: Longitude La Mecque
     * @return Orientation de la qibla en degré
     * On calcul l'angle entre notre position et La mecque en 3 etapes
     * Step 1: convert Point 1 decimal to radians,
     * Step 2: Find the Longitude delta and convert it to radians,
     * Step 3: Find bearing (α) using the (bearing) formula
     */
    private static double getBearing(double lat1, double long1, double lat2, double long2) {
        // Degrees-to-radians factor, pi/180. For example, 90 * 0.0174532925 = 1.5708, which is
        // pi/2.
        final double radian = 0.0174532925199433;

        double lat1Rad = lat1 * radian;
        double lat2Rad = lat2 * radian;
        double long1Rad = long1 * radian;
        double long2Rad = long2 * radian;

        double longDelta = long2Rad - long1Rad;
        double y = Math.sin(longDelta) * Math.cos(lat2Rad);
        double x = Math.cos(lat1Rad) * Math.sin(lat2Rad) - Math.sin(lat1Rad) * Math.cos(lat2Rad) * Math.cos(longDelta);

        // atan2 returns -pi..pi, so the bearing is -180..180 degrees measured clockwise from
        // north. For example, from a point on Mecca's meridian but further south, longDelta is 0
        // and x = sin(lat2 - lat1) > 0, which gives 0 (due north). From the same meridian further
        // north, x < 0 and the result is 180.
        return Math.atan2(y, x) * 180 / Math.PI;
    }

    /**
     * On recupere la derniere position en BDD
     * Apres verification de la langue choisie, on affiche la ville(latin ou arabe)
     * On lance ensuite la création de la bousolle en fonction de notre position
     */
    private void getLocation() {
        try {
            DbHelperPrayer mDbHelperPrayer = new DbHelperPrayer(mActivity);
            City city = mDbHelperPrayer.getLocationBD();
            double lat = city.getLatitude();
            double lon = city.getLongitude();
            String language = preferencesHelper.getDefaultLanguage();
            // An empty saved language means none was chosen, so the device locale decides which
            // names are shown.
            if (!language.isEmpty()) {
                switch (language) {
                    case "ar":
                    case "ur":
                    case "fa":
                        // For ar, ur and fa the Arabic city name is used when it exists, otherwise
                        // the Latin one. The country name is always the Arabic one in these cases.
                        if (city.getNameAr() == null) {
                            txt_city.setText(city.getName());
                        } else {
                            txt_city.setText(city.getNameAr());
                        }
                        txt_country.setText(city.getCountryNameAr());
                        break;
                    case "fr":
                        txt_city.setText(city.getName());
                        txt_country.setText(city.getCountryNameFr());
                        break;
                    default:
                        txt_city.setText(city.getName());
                        txt_country.setText(city.getCountryName());
                        break;
                }
            } else {
                switch (Locale.getDefault().getLanguage()) {
                    case "ar":
                    case "ur":
                    case "fa":
                        if (city.getNameAr() == null) {
                            txt_city.setText(city.getName());
                        } else {
                            txt_city.setText(city.getNameAr());
                        }
                        txt_country.setText(city.getCountryNameAr());
                        break;
                    case "fr":
                        txt_city.setText(city.getName());
                        txt_country.setText(city.getCountryNameFr());
                        break;
                    default:
                        txt_city.setText(city.getName());
                        txt_country.setText(city.getCountryName());
                        break;
                }
            }
            // Decoding and compositing the two bitmaps can run out of memory. That case only shows
            // a toast, and the city and country text already set stays on screen.
            try {
                setCompass(lat, lon);
            } catch (OutOfMemoryError e) {
                Toast.makeText(mActivity, "Memoire insufusante", Toast.LENGTH_LONG).show();
            }
        } catch (SQLiteException eS) {
            Toast.makeText(mActivity, getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            eS.getStackTrace();
        }
    }

    /**
     * Creation de la bousolle à partir de la position de l'utilisateur
     * Voir Fonction getBearing(angle à partir du Nord)
     */
    private void setCompass(double lat, double lon) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fleche);
        Bitmap bitmapBG = BitmapFactory.decodeResource(getResources(), R.drawable.compass);
        Matrix matrix = new Matrix();
        double bearing = getBearing(lat, lon, qiblaLat, qiblaLong);
        // The bearing is baked into the arrow once, relative to the top of the compass image. The
        // device heading is applied separately by rotating the whole view in onSensorChanged.
        matrix.postRotate((float) bearing);
        // Mise en place du nouveau compas
        Bitmap compass = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Only the first call builds the image. Later calls reuse bitmapFinal whatever lat and lon
        // are passed.
        if (bitmapFinal == null) {
            bitmapFinal = combineImages(compass, bitmapBG);
        }
        imageViewQibla.setImageBitmap(bitmapFinal);
    }

    /**
     * Draws the first bitmap centred on the second. The result takes the second bitmap's size, so
     * any part of the first that extends past it is clipped. A rotated arrow has a larger bounding
     * box than the source (a square of side s at 45 degrees is about 1.41 s wide), and the
     * centring offsets use that larger size. Integer division can shift the arrow by up to one
     * pixel.
     */
    public Bitmap combineImages(Bitmap fleche, Bitmap compass) {
        Bitmap cs;
        int width, height;
        width = compass.getWidth();
        height = compass.getHeight();
        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(compass, 0f, 0f, null);
        comboImage.drawBitmap(fleche, (compass.getWidth() / 2) - (fleche.getWidth() / 2), (compass.getHeight() / 2) - (fleche.getHeight() / 2), null);
        return cs;
    }

    /**
     * @param event : Orientation de l'appareil par rapport au degré
     * @description: Modification de l'angle de la boussole en fonction de l'orientation du téléphone
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ORIENTATION, values[0] is the azimuth in degrees, rounded here to a whole
        // degree. The view turns by its negative so the compass keeps pointing the same way while
        // the phone turns, pivoting on the view centre.
        float degree = Math.round(event.values[0]);
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        // Definit le temps de rotation pour le compas
        ra.setDuration(100);
        // definit l'etat de l'animation à la fin
        ra.setFillAfter(true);
        // lance l'animation
        imageViewQibla.startAnimation(ra);
        // Kept so the next animation starts where this one ended; otherwise every event would
        // start the turn from 0. setFillAfter keeps the end rotation shown between events.
        currentDegree = -degree;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Le bouton home de la toolbar ferme l'activity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so no sensor events reach this
        // activity while it is in the background.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }


}
