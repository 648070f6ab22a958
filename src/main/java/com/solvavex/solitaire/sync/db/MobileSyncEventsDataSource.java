/*
 * Queues sync events in SQLite and hands them out in batches. open must be called before any other
 * method, since it sets database. getAllEvents flags and reads the rows in one step, and the
 * caller then either deletes or unmarks that batch depending on how the sync went.
 */
package com.solvavex.solitaire.sync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvavex.solitaire.sync.model.MobileSyncEventModel;

import java.util.ArrayList;
import java.util.List;

import static com.solvavex.solitaire.sync.db.MobileSyncSQLiteHelper.COLUMN_EVENT;
import static com.solvavex.solitaire.sync.db.MobileSyncSQLiteHelper.COLUMN_SENT;
import static com.solvavex.solitaire.sync.db.MobileSyncSQLiteHelper.COLUMN_VALUE;
import static com.solvavex.solitaire.sync.db.MobileSyncSQLiteHelper.TABLE_EVENTS;

/**
 * DAO over the sync event table. getAllEvents marks the rows it returns as the last sent batch:
 * clearLastSentEvents deletes that batch after a good sync, resetLastSentEvent unmarks it after a
 * failed one.
 */
public class MobileSyncEventsDataSource {

    private final MobileSyncSQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public MobileSyncEventsDataSource(Context context) {
        dbHelper = new MobileSyncSQLiteHelper(context);
    }

    public void open() {
        // Until this runs, database is null and every query method fails.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void insertEvent(MobileSyncEventModel event) {
        ContentValues values = new ContentValues();
        // sent is left out, so the column default 0 marks the new row as not yet sent.
        values.put(COLUMN_EVENT, event.event);
        values.put(COLUMN_VALUE, event.value);
        database.insert(TABLE_EVENTS, null, values);
    }

    public List<MobileSyncEventModel> getAllEvents() {
        List<MobileSyncEventModel> events = new ArrayList<MobileSyncEventModel>();
        // Marking and reading share one transaction; if anything throws, endTransaction without
        // setTransactionSuccessful rolls back the marks.
        database.beginTransaction();
        try {
            ContentValues sent = new ContentValues();
            sent.put(COLUMN_SENT, 1);
            // A null where marks every row, including rows still marked from an earlier batch that
            // was neither cleared nor reset.
            database.update(TABLE_EVENTS, sent, null, null);
            Cursor cursor = database.query(TABLE_EVENTS, new String[]{COLUMN_EVENT, COLUMN_VALUE}, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    // Index 0 is event and 1 is value, in the order of the projection above.
                    events.add(new MobileSyncEventModel(cursor.getString(0), cursor.getFloat(1)));
                }
            } finally {
                cursor.close();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return events;
    }

    public void clearLastSentEvents() {
        // Events inserted after getAllEvents still have sent 0, so they survive for the next
        // batch.
        database.delete(TABLE_EVENTS, COLUMN_SENT + " = ?", new String[]{"1"});
    }

    public void resetLastSentEvent() {
        ContentValues unsent = new ContentValues();
        unsent.put(COLUMN_SENT, 0);
        // Puts the batch back to 0 so the next getAllEvents returns it again.
        database.update(TABLE_EVENTS, unsent, COLUMN_SENT + " = ?", new String[]{"1"});
    }
}
