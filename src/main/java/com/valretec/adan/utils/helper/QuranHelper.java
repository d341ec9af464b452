/*
 * Reads surahs and their verses from the bundled Quran.db asset into Surah and Verses models. Each
 * method opens the database through getReadableDatabase into the shared db field and runs one
 * query. It then copies the rows and closes the cursor and the database before returning. Calls
 * are therefore independent and need no setup beyond the constructor. Surah rows are read by
 * column position, verse rows by column name.
 */
package com.valretec.adan.utils.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.valretec.adan.models.quran.Surah;
import com.valretec.adan.models.quran.Verses;
import com.valretec.adan.utils.GlobalVariables;

import java.util.ArrayList;

/**
 * Helper to quran.
 */
public class QuranHelper extends SQLiteAssetHelper {

    private static final String FOLDER_STORAGE = Environment.getExternalStorageDirectory() + "/" + GlobalVariables.folder_name + "/";

    private static final String DATABASE_NAME = "Quran.db";

    /**
     * With setForcedUpgrade, raising this value replaces the installed Quran.db with the asset
     * copy on the next open.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Column names of the surah_content table; getAllVersesBySurah looks each one up by name with
     * getColumnIndex.
     */
    private static final String surah_num = "surah_num";
    private static final String ayah_num = "ayah_num";
    private static final String arabicContent = "arabicContent";
    private static final String phoneticContent = "phoneticContent";
    private static final String plainContent = "plainContent";
    private static final String pickthallContent = "pickthallContent";
    private static final String englishContent = "englishContent";
    private static final String frenchContent = "frenchContent";
    private static final String turkishContent = "turkishContent";
    private static final String urduContent = "urduContent";
    private static final String farsiContent = "farsiContent";
    private static final String malayContent = "malayContent";
    private static final String indonesianContent = "indonesianContent";
    private static final String dutchContent = "dutchContent";
    private static final String norwegianContent = "norwegianContent";
    private static final String swedishContent = "swedishContent";

    /**
     * Reassigned and then closed by every query method, so it holds no connection between calls.
     */
    private SQLiteDatabase db;

    public QuranHelper(Context context) {
        super(context, DATABASE_NAME, null /* CursorFactory */, DATABASE_VERSION);
        setForcedUpgrade();
    }

    /**
     * Returns all rows of the surah table, in whatever order SQLite returns them, since the query
     * has no ORDER BY.
     */
    public ArrayList<Surah> getAllSurah() {

        ArrayList<Surah> surahList = new ArrayList<>();

        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM surah", new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Surah surah = new Surah();
                // Positions 0 to 5 assume the surah table's columns are, in order: number, Arabic
                // name, name, ayah count, Arabic info and info. Reordering the table's columns
                // breaks this mapping.
                surah.setNumber(cursor.getInt(0));
                surah.setNameAr(cursor.getString(1));
                surah.setName(cursor.getString(2));
                surah.setAyahCount(cursor.getInt(3));
                surah.setInfoAr(cursor.getString(4));
                surah.setInfo(cursor.getString(5));
                surahList.add(surah);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return surahList;
    }

    /**
     * Returns the surah with the given number, reading only the first matching row. When no row
     * matches, it returns a Surah left at its default field values, never null.
     */
    public Surah getSurahByNum(int SurahNum) {

        Surah surah = new Surah();
        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM surah where surah_num = ?", new String[]{String.valueOf(SurahNum)});

        if (cursor.moveToFirst()) {
            surah.setNumber(cursor.getInt(0));
            surah.setNameAr(cursor.getString(1));
            surah.setName(cursor.getString(2));
            surah.setAyahCount(cursor.getInt(3));
            surah.setInfoAr(cursor.getString(4));
            surah.setInfo(cursor.getString(5));
        }
        cursor.close();
        db.close();

        return surah;
    }

    /**
     * Returns every verse row of one surah, each with its Arabic text and ten translations. Verse
     * order is whatever SQLite returns, since the query has no ORDER BY.
     */
    public ArrayList<Verses> getAllVersesBySurah(int SurahNum) {
        ArrayList<Verses> listVerses = new ArrayList<>();

        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM surah_content where surah_num = ?", new String[]{String.valueOf(SurahNum)});

        if (cursor.moveToFirst()) {
            do {
                Verses verses = new Verses();
                verses.setSurahNumber(cursor.getInt(cursor.getColumnIndex(surah_num)));
                verses.setAyahNumber(cursor.getInt(cursor.getColumnIndex(ayah_num)));
                verses.setArabicContent(cursor.getString(cursor.getColumnIndex(arabicContent)));
                verses.setEnglishContent(cursor.getString(cursor.getColumnIndex(englishContent)));
                verses.setFrenchContent(cursor.getString(cursor.getColumnIndex(frenchContent)));
                verses.setTurkishContent(cursor.getString(cursor.getColumnIndex(turkishContent)));
                verses.setUrduContent(cursor.getString(cursor.getColumnIndex(urduContent)));
                // The farsiContent column fills the Persian field.
                verses.setPersianContent(cursor.getString(cursor.getColumnIndex(farsiContent)));
                verses.setMalayContent(cursor.getString(cursor.getColumnIndex(malayContent)));
                verses.setIndonesianContent(cursor.getString(cursor.getColumnIndex(indonesianContent)));
                verses.setDutchContent(cursor.getString(cursor.getColumnIndex(dutchContent)));
                verses.setNorwegianContent(cursor.getString(cursor.getColumnIndex(norwegianContent)));
                verses.setSwedishContent(cursor.getString(cursor.getColumnIndex(swedishContent)));

                listVerses.add(verses);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return listVerses;
    }

}
