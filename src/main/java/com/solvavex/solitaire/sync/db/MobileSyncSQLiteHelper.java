/*
 * Creates and versions the SQLite file holding the sync event queue; SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when DATABASE_VERSION rises.
 */
package com.solvavex.solitaire.sync.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The sync event table: one row per event, with a mark for the rows of the last sent batch.
 */
public class MobileSyncSQLiteHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "mobile_sync.db";
    /**
     * Raising this runs onUpgrade, which drops the events table and discards any queued events.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_EVENTS = "events";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EVENT = "event";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_SENT = "sent";

    public MobileSyncSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sent defaults to 0 so inserts need not set it; value is REAL to hold the event's float.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_EVENT + " TEXT NOT NULL, " + COLUMN_VALUE + " REAL NOT NULL, " + COLUMN_SENT + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is rebuilt empty; no rows are carried across versions.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        onCreate(db);
    }
}
