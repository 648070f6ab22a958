package com.solvavex.solitaire.tourney;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.modules.CountryHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.mready.android.utils.Logger;

/**
 * The AI opponents, an SQLite table filled on creation from assets/opponents.csv
 * (name;ISO2 country;gender 1 male, 2 female;has_avatar;bundle). Opponents are drawn least used
 * first, so they rotate from one tourney to the next.
 */
public class OpponentsDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "opponents.db";
    private static final int DB_VERSION = 1;
    static final String ASSET = "opponents.csv";
    private static final String TABLE = "opponents";
    private static final String COLUMNS = "name, country, gender, has_avatar, bundle, use_count";

    private final Context context;

    public OpponentsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
                + "country INTEGER NOT NULL DEFAULT -1, gender INTEGER NOT NULL DEFAULT 0, has_avatar INTEGER NOT NULL DEFAULT 0, "
                + "bundle INTEGER NOT NULL DEFAULT 0, use_count INTEGER NOT NULL DEFAULT 0)");
        fill(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private void fill(SQLiteDatabase db) {
        CountryHelper countries = new CountryHelper(context);
        db.beginTransaction();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split(";");
                if (f.length < 5 || line.startsWith("#")) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("name", f[0].trim());
                values.put("country", countries.getCountryIdIso2(f[1].trim()));
                values.put("gender", Integer.parseInt(f[2].trim()));
                values.put("has_avatar", Integer.parseInt(f[3].trim()));
                values.put("bundle", Integer.parseInt(f[4].trim()));
                db.insert(TABLE, null, values);
            }
            in.close();
            db.setTransactionSuccessful();
        } catch (IOException e) {
            AnalyticsHelper.logCrashlyticsException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Lowers every use count by the smallest one, so the least used opponents stand at 0 and the
     * counts never grow without end.
     */
    public void updateUseCount() {
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET use_count = use_count - (SELECT MIN(use_count) FROM " + TABLE + ")");
    }

    /**
     * @param count                   how many opponents
     * @param countryId               the app's country id, -1 for any country
     * @param ignoreRepeatedOpponents true to draw at random without the use count (small pools);
     *                                the pool is then repeated when it holds fewer than count
     * @param gender                  1 or 2, 0 for any
     * @return count opponents while the table holds any (of any country when the country has none)
     */
    public List<Player> getRandomOpponents(int count, int countryId, boolean ignoreRepeatedOpponents, int gender) {
        StringBuilder where = new StringBuilder("1");
        List<String> args = new ArrayList<>();
        if (countryId >= 0) {
            where.append(" AND country = ?");
            args.add(String.valueOf(countryId));
        }
        if (gender > 0) {
            where.append(" AND gender = ?");
            args.add(String.valueOf(gender));
        }
        String order = ignoreRepeatedOpponents ? "RANDOM()" : "use_count, RANDOM()";
        List<Player> players = query(where.toString(), args.toArray(new String[args.size()]), order, count);
        if (players.isEmpty() && !args.isEmpty()) {
            Logger.d("no opponents for country " + countryId + ", any country");
            players = query("1", new String[0], order, count);
        }
        for (int i = 0; !players.isEmpty() && players.size() < count; i++) {
            Player p = players.get(i);
            players.add(toPlayer(p.getName(), p.getCountry(), p.getGender(), p.hasAvatar(), p.isBundle(), p.getUseCount()));
        }
        return players;
    }

    private List<Player> query(String where, String[] args, String order, int count) {
        List<Player> players = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(TABLE, ("_id, " + COLUMNS).split(", "), where, args, null, null, order, String.valueOf(count));
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                players.add(toPlayer(c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4) != 0, c.getInt(5) != 0, c.getInt(6)));
            }
        } finally {
            c.close();
        }
        for (Long id : ids) {
            db.execSQL("UPDATE " + TABLE + " SET use_count = use_count + 1 WHERE _id = ?", new Object[]{id});
        }
        return players;
    }

    private static Player toPlayer(String name, int country, int gender, boolean hasAvatar, boolean bundle, int useCount) {
        Player p = new Player(name);
        p.setCountry(country);
        p.setGender(gender);
        p.setHasAvatar(hasAvatar);
        p.setBundle(bundle);
        p.setUseCount(useCount);
        return p;
    }

    /**
     * Marks the opponents whose avatar (named by their picture key) is now stored on the device.
     */
    public void setHasAvatar(String picture, boolean hasAvatar) {
        ContentValues values = new ContentValues();
        values.put("has_avatar", hasAvatar ? 1 : 0);
        getWritableDatabase().update(TABLE, values, "name = ?", new String[]{picture});
    }

    /**
     * @return picture keys of the opponents with neither a stored nor a bundled avatar
     */
    public List<String> getMissingAvatars() {
        List<String> keys = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"name"}, "has_avatar = 0 AND bundle = 0", null, null, null, null);
        try {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return keys;
    }
}
