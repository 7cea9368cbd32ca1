package com.obvelin.tv.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvelin.tv.models.CacheItem;

/**
 * SQLite cache of API responses, one row per key, so a page or config loaded once can be shown on
 * the next start before the network answers.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "api_cache.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CACHE = "cache";
    private static final String KEY = "key";
    private static final String VALUE = "value";

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CACHE + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
        onCreate(db);
    }

    /**
     * Returns the stored value for key, or null when nothing is stored.
     */
    public static CacheItem getFromCache(Context context, String key) {
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.query(TABLE_CACHE, new String[]{VALUE}, KEY + " = ?", new String[]{key},
                null, null, null)) {
            return cursor.moveToFirst() ? new CacheItem(cursor.getString(0)) : null;
        }
    }

    /**
     * Stores value under key, replacing any earlier value.
     */
    public static void setCache(Context context, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);
        getInstance(context).getWritableDatabase()
                .insertWithOnConflict(TABLE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
