/*
 * Reads the whole name table from the bundled Names_allah.db asset into NamesAllah models, each
 * holding an id, a name and tafsir text.
 */
package com.valretec.adan.utils.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.valretec.adan.models.NamesAllah;
import com.valretec.adan.utils.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

public class NamesAllahHelper extends SQLiteAssetHelper {

	private static final String FOLDER_STORAGE = Environment.getExternalStorageDirectory() + "/" + GlobalVariables.folder_name + "/";

	private static final String DATABASE_NAME = "Names_allah.db";
	private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase db;

	public NamesAllahHelper(Context context) {
		super(context, DATABASE_NAME, null /* CursorFactory */, DATABASE_VERSION);
        // With forced upgrade on, raising DATABASE_VERSION replaces the installed file with the
        // asset copy.
        setForcedUpgrade();
	}

	public List<NamesAllah> getNamesAllah() {
        ArrayList<NamesAllah> namesAllahArrayList = new ArrayList<>();

        // The query has no WHERE or ORDER BY, so every row comes back in SQLite's own order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM name", null);
        if (cursor.moveToFirst()) {
            do {
                NamesAllah namesAllah = new NamesAllah();

                // getColumnIndexOrThrow throws IllegalArgumentException if the asset lacks a
                // column, instead of returning -1.
                namesAllah.setId(cursor.getInt(cursor.getColumnIndexOrThrow("na_id")));
                namesAllah.setName(cursor.getString(cursor.getColumnIndexOrThrow("na_name")));
                namesAllah.setTafsir(cursor.getString(cursor.getColumnIndexOrThrow("na_tafsir")));

                namesAllahArrayList.add(namesAllah);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Closes the helper's database, so the next call reopens it through getReadableDatabase.
        close();

        return namesAllahArrayList;
	}


}
