package com.valretec.adan.utils.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valretec.adan.models.City;
import com.valretec.adan.utils.GlobalVariables;

/**
 * Keeps the city the user chose, as the single row of the location table in the app's own
 * Prayer.db (Locations.db itself is read-only and replaced on upgrade). The columns carry the
 * same names as in Locations.db.
 */
public class DbHelperPrayer extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Prayer.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_LOCATION = "location";

    public DbHelperPrayer(Context context) {
        super(context, DATABASE_NAME, null /* CursorFactory */, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOCATION + " ("
                + GlobalVariables.column_Id + " INTEGER PRIMARY KEY, "
                + GlobalVariables.column_CityName + " TEXT, "
                + GlobalVariables.column_CityNameAr + " TEXT, "
                + GlobalVariables.column_Latitude + " REAL, "
                + GlobalVariables.column_Longitude + " REAL, "
                + GlobalVariables.column_Altitude + " REAL, "
                + GlobalVariables.column_TimeZone + " REAL, "
                + GlobalVariables.column_CountryCode + " TEXT, "
                + GlobalVariables.column_CountryName + " TEXT, "
                + GlobalVariables.column_CountryNameFr + " TEXT, "
                + GlobalVariables.column_CountryNameAr + " TEXT, "
                + GlobalVariables.column_MethodCalc + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the saved city with the given one: the table only ever holds one row.
     */
    public void saveLocationBD(City city) {
        ContentValues values = new ContentValues();
        values.put(GlobalVariables.column_Id, city.getId());
        values.put(GlobalVariables.column_CityName, city.getName());
        values.put(GlobalVariables.column_CityNameAr, city.getNameAr());
        values.put(GlobalVariables.column_Latitude, city.getLatitude());
        values.put(GlobalVariables.column_Longitude, city.getLongitude());
        values.put(GlobalVariables.column_Altitude, city.getAltitude());
        values.put(GlobalVariables.column_TimeZone, city.getTimeZone());
        values.put(GlobalVariables.column_CountryCode, city.getCountryCode());
        values.put(GlobalVariables.column_CountryName, city.getCountryName());
        values.put(GlobalVariables.column_CountryNameFr, city.getCountryNameFr());
        values.put(GlobalVariables.column_CountryNameAr, city.getCountryNameAr());
        values.put(GlobalVariables.column_MethodCalc, city.getMethod());

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_LOCATION, null, null);
            db.insert(TABLE_LOCATION, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Returns the saved city. Before any city is chosen (first launch, while the search is still
     * open) it returns a City at 0, 0 with time zone 0, method 0 and empty names, so the screens
     * behind the search show no "null" and no Arabic name (nameAr stays null).
     */
    public City getLocationBD() {
        City city = new City();
        city.setName("");
        city.setCountryName("");
        city.setCountryNameFr("");
        city.setCountryNameAr("");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_LOCATION + " LIMIT 1", null);
        if (cursor.moveToFirst()) {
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
        }
        cursor.close();
        db.close();
        return city;
    }
}
