package com.valretec.adan.utils.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.valretec.adan.models.Tasbih;
import com.valretec.adan.models.douae.Category;
import com.valretec.adan.models.douae.Douae;

import java.util.ArrayList;

/**
 * Duas, their categories and the tasbih rows, read from the Adkar.db asset that SQLiteAssetHelper
 * copies onto the device. Unlike the other helpers there is no forced upgrade: the device copy
 * holds the user's favorites, which a replaced file would lose.
 */
public class DatabaseHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "Adkar.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null /* CursorFactory */, DATABASE_VERSION);
    }

    /**
     * Copies the asset into place on the first call; later calls only open and close it.
     */
    public void createDatabase() {
        getWritableDatabase();
        close();
    }

    public ArrayList<Category> getCategoriesByType(String type) {
        ArrayList<Category> categoryList = new ArrayList<>();

        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM category WHERE type = ? ORDER BY id", new String[]{type});
        if (cursor.moveToFirst()) {
            do {
                categoryList.add(readCategory(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * When no row has this id, a Category with default field values is returned, never null.
     */
    public Category getCategoryById(int id) {
        Category category = new Category();

        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM category WHERE id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            category = readCategory(cursor);
        }
        cursor.close();
        db.close();

        return category;
    }

    public ArrayList<Douae> getPostsByCatId(int categoryId) {
        ArrayList<Douae> postList = new ArrayList<>();

        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM douae WHERE category_id = ? ORDER BY id", new String[]{String.valueOf(categoryId)});
        if (cursor.moveToFirst()) {
            do {
                postList.add(readDouae(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return postList;
    }

    /**
     * Stores the flipped flag: the caller passes the post before changing its own favorite value,
     * so a post read as 1 is stored as 0 and the other way round.
     */
    public void setFavoritePost(Douae post) {
        ContentValues values = new ContentValues();
        values.put("favorite", post.getFavorite() == 1 ? 0 : 1);

        db = this.getWritableDatabase();
        db.update("douae", values, "id = ?", new String[]{String.valueOf(post.getId())});
        db.close();
    }

    public ArrayList<Tasbih> getTasbihs() {
        ArrayList<Tasbih> tasbihList = new ArrayList<>();

        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tasbih ORDER BY id", new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Tasbih tasbih = new Tasbih();
                tasbih.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                tasbih.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
                tasbih.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("count")));
                tasbihList.add(tasbih);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return tasbihList;
    }

    /**
     * One dua drawn at random from all categories. Its content still holds the baliseList tags.
     * With an empty table, a Douae with default field values is returned, never null.
     */
    public Douae getRandomDouae() {
        Douae douae = new Douae();

        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM douae ORDER BY RANDOM() LIMIT 1", new String[]{});
        if (cursor.moveToFirst()) {
            douae = readDouae(cursor);
        }
        cursor.close();
        db.close();

        return douae;
    }

    private Category readCategory(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        category.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        category.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
        return category;
    }

    private Douae readDouae(Cursor cursor) {
        Douae douae = new Douae();
        douae.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        douae.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        douae.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        douae.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
        douae.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("favorite")));
        return douae;
    }
}
