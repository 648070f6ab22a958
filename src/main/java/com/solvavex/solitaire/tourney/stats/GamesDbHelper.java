/*
 * Keeps one SQLite row per finished game and sums a session's unsent rows for the stats post. A
 * caller reads the totals with getGameResults, posts them, then passes the returned lastId to
 * markSent so that only the counted rows become sent. cleanOldRecords deletes sent rows and any
 * row older than thirty days, and log prints every row for debugging.
 */
package com.solvavex.solitaire.tourney.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvavex.solitaire.game.events.GameResultEvent;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Local results of finished games, one row each, per session id. Rows stay "pending" until the
 * server has them (markSent); the stats screen adds the pending totals to the server's.
 */
public class GamesDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "games.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "games";
    /** Unsent rows older than this are dropped by cleanOldRecords too. */
    private static final long MAX_AGE_MS = TimeUnit.DAYS.toMillis(30);

    public GamesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sent defaults to 0, so each inserted game starts as pending. AUTOINCREMENT makes ids
        // only grow and never be reused, which the _id <= lastId rule in markSent relies on.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, status TEXT,"
                + " round INTEGER, world_tour INTEGER, magic INTEGER, duration INTEGER, timestamp INTEGER, sent INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of DATABASE_VERSION discards every stored game, pending ones included, before
        // the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void addGameResult(String sessionId, GameResultEvent event) {
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        // The status is stored as text; getGameResults compares it with the enum names WON, WON4K
        // and ABBANDON.
        values.put("status", String.valueOf(event.getGameStatus()));
        values.put("round", event.getRound());
        values.put("world_tour", event.isWorldTour() ? 1 : 0);
        values.put("magic", event.getMagicUsed());
        values.put("duration", event.getTime());
        values.put("timestamp", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Totals of the pending (not yet sent) games of this session.
     */
    public GameResults getGameResults(String sessionId) {
        GameResults gr = new GameResults();
        // Only pending rows of the given session are read; with no rows, every total stays 0 and
        // lastId stays 0.
        Cursor c = getReadableDatabase().rawQuery("SELECT _id, status, round FROM " + TABLE + " WHERE sent = 0 AND session_id = ?",
                new String[]{String.valueOf(sessionId)});
        try {
            while (c.moveToNext()) {
                String status = c.getString(1);
                int round = c.getInt(2);
                // A 4K win also counts as a win. Example: rows WON round 1, ABBANDON round 1 and
                // WON4K round 3 give played 3, won 2, won4k 1, tourneysPlayed 1 and tourneysWon 1.
                boolean won = GameResultEvent.GameStatus.WON.name().equals(status) || GameResultEvent.GameStatus.WON4K.name().equals(status);
                gr.played++;
                if (won) {
                    gr.won++;
                }
                if (GameResultEvent.GameStatus.WON4K.name().equals(status)) {
                    gr.won4k++;
                }
                // A tourney counts as played at its first round, unless that round was abandoned.
                if (round == 1 && !GameResultEvent.GameStatus.ABBANDON.name().equals(status)) {
                    gr.tourneysPlayed++;
                }
                if (won && round == 3) {
                    gr.tourneysWon++;
                }
                // Taking the maximum makes lastId the newest counted row whatever order the cursor
                // returns.
                gr.lastId = Math.max(gr.lastId, c.getLong(0));
            }
        } finally {
            c.close();
        }
        return gr;
    }

    /**
     * Marks the session's games up to lastId as known to the server.
     */
    public void markSent(String sessionId, long lastId) {
        ContentValues values = new ContentValues();
        values.put("sent", 1);
        // Rows added after the totals were read have larger ids, so they stay pending for the next
        // post.
        getWritableDatabase().update(TABLE, values, "session_id = ? AND _id <= ?", new String[]{String.valueOf(sessionId), String.valueOf(lastId)});
    }

    /**
     * Drops the games the server has, and those older than MAX_AGE_MS.
     */
    public void cleanOldRecords() {
        // Example: with a 30-day limit, any row stamped more than 30 days before now goes, sent or
        // not.
        getWritableDatabase().delete(TABLE, "sent = 1 OR timestamp < ?", new String[]{String.valueOf(System.currentTimeMillis() - MAX_AGE_MS)});
    }

    /**
     * One line per stored game, for the debug drawer.
     */
    public String log() {
        StringBuilder sb = new StringBuilder();
        DateFormat df = DateFormat.getDateTimeInstance();
        Cursor c = getReadableDatabase().rawQuery("SELECT _id, session_id, status, round, magic, duration, timestamp, sent FROM " + TABLE + " ORDER BY _id", null);
        try {
            while (c.moveToNext()) {
                // Columns by index: 0 id, 1 session, 2 status, 3 round, 4 magic, 5 duration, 6
                // timestamp, 7 sent. The duration is divided by 1000 and printed with an "s".
                sb.append(c.getLong(0)).append(' ').append(df.format(new Date(c.getLong(6)))).append(" round ").append(c.getInt(3))
                        .append(' ').append(c.getString(2)).append(" magic ").append(c.getInt(4)).append(' ').append(c.getLong(5) / 1000).append("s")
                        .append(c.getInt(7) == 1 ? " sent" : " pending").append(" session ").append(c.getString(1)).append('\n');
            }
        } finally {
            c.close();
        }
        // An empty table gives "no games" instead of an empty string.
        return sb.length() == 0 ? "no games" : sb.toString();
    }
}
