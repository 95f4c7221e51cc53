/*
 * A lazily created single SQLiteOpenHelper for cache.db, holding one table, content_cache.
 * getHelper is synchronized so two threads cannot build two helpers.
 */
package com.solnelix.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's cache database, shared by every CacheDao.
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";

    /**
     * Raising this runs onUpgrade on an existing database.
     */
    private static final int DATABASE_VERSION = 1;

    private static DataBaseOpenHelper helper;

    private DataBaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DataBaseOpenHelper getHelper(Context context) {
        if (helper == null) {
            // The application context is kept, so the static field never holds an Activity alive.
            helper = new DataBaseOpenHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table content_cache (entityname TEXT, url TEXT, content TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and builds it again, so every cached row is lost.
        db.execSQL("drop table if exists content_cache");
        onCreate(db);
    }
}
