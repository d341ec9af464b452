/*
 * Answers location lookups against a bundled SQLite asset database of countries and cities, and
 * turns rows into Country and City models. Every query method first reopens the shared db field
 * with getReadableDatabase and runs one parameterized raw query. It then copies each cursor row
 * into a new model and closes both the cursor and the database before returning the list. Cities
 * are always read joined with their country row, so each City also carries the country names, code
 * and calculation method. Nearby cities are found either by a latitude/longitude box or by true
 * distance within one country.
 */
package com.valretec.adan.utils.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.valretec.adan.models.City;
import com.valretec.adan.models.Country;
import com.valretec.adan.utils.Debug;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds on SQLiteAssetHelper, which installs Locations.db from the app's bundled assets on first
 * open instead of creating tables in code.
 */
public class LocationHelper extends SQLiteAssetHelper {

    private static final String FOLDER_STORAGE = Environment.getExternalStorageDirectory() + "/" + GlobalVariables.folder_name + "/";

    private static final String DATABASE_NAME = "Locations.db";
    private PreferencesHelper preferencesHelper;
    /**
     * Raising this number, together with setForcedUpgrade, makes the library replace the installed
     * copy with the bundled asset rather than migrate it.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Shared by all query methods; each one reassigns it from getReadableDatabase and closes it at
     * the end, so it does not hold a connection between calls.
     */
    private SQLiteDatabase db;

    public LocationHelper(Context context) {
        super(context, DATABASE_NAME, null /* CursorFactory */, DATABASE_VERSION);
        setForcedUpgrade();
        preferencesHelper = new PreferencesHelper(context);

        // Opening here runs any asset copy or forced upgrade at construction; the query methods
        // still reopen the database themselves, because each one closes it when done.
        db = getReadableDatabase();
    }


    /**
     * Returns every country whose English or French name starts with query or whose Arabic name
     * contains it anywhere. For query "Al" the bound patterns are Al%, %Al%, Al%. For an empty
     * query all three become %, so every country with a non-null name matches. SQLite's default
     * LIKE ignores case for ASCII letters.
     */
    public ArrayList<Country> getAllCountry(int page, String query) {

        ArrayList<Country> countryArrayList = new ArrayList<>();

        db = this.getReadableDatabase();

        String langApp = Locale.getDefault().getLanguage();
        String NativeSQL = "SELECT * FROM countries where countries.country_name LIKE ? OR countries.country_name_ar LIKE ? OR countries.country_name_fr LIKE ?";

        Debug.e("findCountryByName", NativeSQL);
        // The wildcards are added here and the values are passed as bound arguments, so quotes in
        // the search text cannot change the SQL.
        Cursor cursor =  db.rawQuery(NativeSQL, new String[]{query + "%", "%" + query + "%", query + "%"});


        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists; otherwise an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Country country =  new Country();
                // Columns are looked up by the names held in GlobalVariables, so those names must
                // match the columns in the asset's countries table.
                country.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
                country.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
                country.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
                country.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
                country.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
                country.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));
                countryArrayList.add(country);

            } while (cursor.moveToNext());
        }

        Debug.e("countries count", "" + countryArrayList.size());
        cursor.close();
        // Closing here means the next call must reopen the database with getReadableDatabase,
        // which every method does first.
        db.close();
        return countryArrayList;
    }


    /**
     * Returns one page of up to 70 cities, ordered by city name, whose country code contains
     * countryPrefix. When query is non-empty, a city must also have an Arabic name containing
     * query or a name starting with it.
     */
    public ArrayList<City> findCityByCountry(String countryPrefix, int page, String query) {

        Debug.e("findCityByCountry query: ", query + " countryCode: " + countryPrefix);
        int limit = 70;

        // Pages are 1-based: page 1 gives offset 0, and page 3 gives 70 * 2 = 140, which is rows
        // 141 to 210. The SQL text repeats 70 literally, so this limit and that literal must
        // change together.
        int countOffset = (limit * (page -1));

        ArrayList<City> cityArrayList = new ArrayList<>();

        db = this.getReadableDatabase();

        String langApp = Locale.getDefault().getLanguage();
        String NativeSQL = "";

        Cursor cursor;

        // TextUtils.isEmpty treats both null and "" as empty, so either one takes the unfiltered
        // branch and no query pattern is bound.
        if(!TextUtils.isEmpty(query)) {
                // result all cities by country code and search by similar city
                NativeSQL = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code";
                NativeSQL = NativeSQL + " where cities.country_code LIKE ?";
                NativeSQL = NativeSQL + " and (cities.city_name_ar LIKE ?";
                NativeSQL = NativeSQL + " OR cities.city_name LIKE ?)";
                NativeSQL = NativeSQL + " order by cities.city_name limit 70 offset ";
                // The offset is an int computed above rather than caller text, so it is appended
                // directly while the text values go through bound arguments.
                NativeSQL = NativeSQL + countOffset;
                // countryPrefix is wrapped in % on both sides, so it matches any country code that
                // contains it, not only an exact code.
                cursor = db.rawQuery(NativeSQL, new String[]{"%" + countryPrefix + "%", "%" + query + "%", query + "%"});

            } else {
            // result all cities by country code
                NativeSQL = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code";
                NativeSQL = NativeSQL + " where cities.country_code LIKE ?";
                NativeSQL = NativeSQL + " order by cities.city_name limit 70 offset ";
                NativeSQL = NativeSQL + countOffset;
                cursor = db.rawQuery(NativeSQL, new String[]{"%" + countryPrefix + "%"});
            }

        Debug.e("findCityByCountry", NativeSQL);

        // Each City takes its own coordinates, altitude and time zone together with the joined
        // country's names and method, all read from the same row.
        if (cursor.moveToFirst()) {
            do {
                City city =  new City();
                city.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
                city.setName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityName)));
                city.setNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityNameAr)));
                city.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
                city.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));
                city.setAltitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Altitude)));
                city.setTimeZone(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_TimeZone)));
                city.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
                city.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
                city.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
                city.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
                city.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));

                cityArrayList.add(city);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return cityArrayList;
    }


    /**
     * Returns every city inside a square of ±0.25 degrees around the point, in the order SQLite
     * yields them, with no distance sorting and no limit. For latitude 36.5 and longitude 3.0 the
     * box spans 36.25..36.75 by 2.75..3.25.
     */
    public ArrayList<City> findCityGps(double latitude, double longitude) {

        // search box of +/- 0.25 degrees around the given point
        double diff = 0.25;
        double minLatitude = latitude - diff;
        double maxLatitude = latitude + diff;

        double minLongitude = longitude - diff;
        double maxLongitude = longitude + diff;

        Debug.e("findCityGps", "min lat " + minLatitude + " maxLat  " + maxLatitude + " minLng " + minLongitude + " maxLng " + maxLongitude);

        ArrayList<City> cityArrayList = new ArrayList<>();

        db = this.getReadableDatabase();

        String NativeSQL = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code";

        Cursor cursor;

        // BETWEEN is inclusive at both ends, so a city lying exactly on the box edge is returned.
        NativeSQL = NativeSQL + " where (latitude between ? and ?) and (longitude between ? and ?)";

        cursor =  db.rawQuery(NativeSQL, new String[]{
                String.valueOf(minLatitude), String.valueOf(maxLatitude),
                String.valueOf(minLongitude), String.valueOf(maxLongitude)});

        if (cursor.moveToFirst()) {
            do {
                City city =  new City();
                city.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
                city.setName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityName)));
                city.setNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityNameAr)));
                city.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
                city.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));
                city.setAltitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Altitude)));
                city.setTimeZone(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_TimeZone)));
                city.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
                city.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
                city.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
                city.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
                city.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));

                cityArrayList.add(city);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return cityArrayList;
    }

    /**
     * Finds the cities of one country that lie within 15 km of the point. It loads all of that
     * country's cities and measures each one with Location.distanceTo, which returns metres. The
     * country match here is an exact equality on country_code.
     */
    public ArrayList<City> findCityGps(double latitude, double longitude, String countryCode) {

        Location location = new Location("current"); //provider name is unnecessary
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        ArrayList<City> cityArrayList = new ArrayList<>();

        db = this.getReadableDatabase();

        String NativeSQL = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code";

        Cursor cursor;

        NativeSQL = NativeSQL + " where countries.country_code = ?";

        cursor =  db.rawQuery(NativeSQL, new String[]{countryCode});

        if (cursor.moveToFirst()) {
            do {

                // A fresh Location per row holds only that city's coordinates, so distanceTo
                // measures from the caller's point to this city.
                Location sqlLoc = new Location("sqlLoc"); //provider name is unnecessary
                sqlLoc.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
                sqlLoc.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));

                // keep only cities closer than 15 km
                if (location.distanceTo(sqlLoc) < 15000.0F) {

                    // Only rows closer than 15000 metres reach this point; because the test is
                    // strict, a city 14.9 km away is kept and one exactly 15 km away is not.
                    City city =  new City();
                    city.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
                    city.setName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityName)));
                    city.setNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityNameAr)));
                    city.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
                    city.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));
                    city.setAltitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Altitude)));
                    city.setTimeZone(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_TimeZone)));
                    city.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
                    city.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
                    city.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
                    city.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
                    city.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));

                    cityArrayList.add(city);
                }

            } while (cursor.moveToNext());

            // Logged only when the country had at least one city row, even if none of them passed
            // the distance test.
            Debug.e("listCity gps", "" + cityArrayList.size());
        }
        cursor.close();
        db.close();

        return cityArrayList;
    }



}
