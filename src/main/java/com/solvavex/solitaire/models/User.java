/*
 * Persists the local player's profile in the private "user_data" shared preferences, overriding
 * Player's accessors so country, name, level and Facebook ID are read from and written to storage
 * instead of fields; each call reopens the preferences through the Context. It also keeps a
 * session ID, generated on demand and mirrored to Crashlytics, and a cached Facebook permission
 * string with a timestamp that hasRecentPermissions accepts for one hour. Some writes use commit,
 * which blocks until stored, while others use apply, which writes in the background.
 */
package com.solvavex.solitaire.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.ai.AiLevelSequence;

import java.util.List;
import java.util.UUID;

import net.mready.android.utils.Logger;

public class User extends Player {
    public static final int FTUE_CARD_SPEED_GAMES = 12;

    private static final String USER_PREFS_NAME = "user_data";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_NAME = "name";
    private static final String PREF_SESSION_ID = "session_id";
    private static final String PREF_COUNTRY_ID = "country_id";
    private static final String PREF_LEVEL = "level";
    private static final String PREF_FB_ID = "fb_id";
    private static final String PREF_FB_TOKEN = "fb_token";
    private static final String PREF_FB_PERMISSIONS_TIME = "permissionsTime";
    private static final String PREF_FB_PERMISSIONS = "permissions";

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long PERMISSION_TIME_EXPIRY = 60 * 60 * 1000;

    private final Context context;
    /**
     * Kept only in memory, never saved; getName falls back to it until a name has been stored.
     */
    private String defaultName;
    private AiLevelSequence aiSequence;

    public User(Context context) {
        this.context = context;
        aiSequence = new AiLevelSequence(this);
    }

    public SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getCountry() {
        // Returns -1 when no country has been saved yet.
        int countryIndex = getSharedPrefs().getInt(PREF_COUNTRY_ID, -1);
        Logger.d("returning countryIndex " + countryIndex);
        return countryIndex;
    }

    //we use our own ID to refer to a country, as listed in assets/countries_formatted.json
    @Override
    public void setCountry(int countryId) {
        getSharedPrefs().edit().putInt(PREF_COUNTRY_ID, countryId).apply();
    }

    public String getUserId() {
        return getSharedPrefs().getString(PREF_USER_ID, null);
    }

    public void setUserId(String id) {
        getSharedPrefs().edit().putString(PREF_USER_ID, id).apply();
    }

    @Override
    public String getName() {
        // Example: before setName is ever called, after setDefaultName("Guest") this returns
        // "Guest"; with no default set it returns null.
        return getSharedPrefs().getString(PREF_NAME, getDefaultName());
    }

    @Override
    public void setName(String name) {
        getSharedPrefs().edit().putString(PREF_NAME, name).commit();
    }

    public void resetSessionId() {
        setSessionId(UUID.randomUUID().toString());
    }

    public String getSessionId() {
        SharedPreferences prefs = getSharedPrefs();
        // A missing key and a stored empty string are treated alike: a fresh random UUID is
        // created and persisted, so later calls return that same ID.
        String sessionId = prefs.getString(PREF_SESSION_ID, "");
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
            setSessionId(sessionId);
        }
        return sessionId;
    }

    public boolean hasSessionId() {
        // True once any session ID has been written, by getSessionId, resetSessionId or
        // setSessionId; the stored value itself is not checked.
        return getSharedPrefs().contains(PREF_SESSION_ID);
    }

    public void setSessionId(String id) {
        getSharedPrefs().edit().putString(PREF_SESSION_ID, id).apply();

        // Errors from the crash reporter are swallowed, so storing the ID never throws to the
        // caller.
        try {
            //we use that to associate user to a crash/visit
            Crashlytics.setString("sessionId", id);
        } catch (Exception e) {
        }
    }

    @Override
    public String getFacebookId() {
        return getSharedPrefs().getString(PREF_FB_ID, null);
    }

    @Override
    public void setFacebookId(String id) {
        getSharedPrefs().edit().putString(PREF_FB_ID, id).commit();
    }

    public String getFacebookToken() {
        return getSharedPrefs().getString(PREF_FB_TOKEN, null);
    }

    public void setFacebookToken(String token) {
        getSharedPrefs().edit().putString(PREF_FB_TOKEN, token).commit();
    }

    public boolean isFacebookConnected() {
        // Connection is inferred only from a stored Facebook ID; the token is not consulted.
        return getFacebookId() != null;
    }

    public long getPermissionsTimeStamp() {
        // -1 when no timestamp has been stored.
        return getSharedPrefs().getLong(PREF_FB_PERMISSIONS_TIME, -1);
    }

    public void setPermissionsTimeStamp(long time) {
        getSharedPrefs().edit().putLong(PREF_FB_PERMISSIONS_TIME, time).commit();
    }

    public String getPermissionsArray() {
        return getSharedPrefs().getString(PREF_FB_PERMISSIONS, "");
    }

    public void setPermissionArray(String permissionArray) {
        getSharedPrefs().edit().putString(PREF_FB_PERMISSIONS, permissionArray).commit();
        // Storing a permission string always refreshes the timestamp, which starts the one-hour
        // window checked by hasRecentPermissions.
        setPermissionsTimeStamp(System.currentTimeMillis());
    }

    @Override
    public int getLevel() {
        // Falls back to AiLevel.DEFAULT when no level has been saved.
        return getSharedPrefs().getInt(PREF_LEVEL, AiLevel.DEFAULT);
    }

    @Override
    public void setLevel(int level) {
        // The checked value, not the argument, is what gets stored, sent to analytics and logged.
        level = AiLevel.checkLevel(level);
        getSharedPrefs().edit().putInt(PREF_LEVEL, level).commit();

        GoogleAnalyticsHandler.setUserLevel(level);

        Logger.i("New level: ", level);
    }

    public void updateLevel(int value) {
        int currentLevel = getLevel();
        // Example: at stored level 5, updateLevel(-2) requests 3, which setLevel then passes
        // through checkLevel.
        setLevel(currentLevel + value);
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public AiLevelSequence getAiSequence() {
        return aiSequence;
    }

    public boolean hasRecentPermissions(List<String> permissions) {
        boolean hasPermissions = false;
        String permissionArray = getPermissionsArray();
        if (!TextUtils.isEmpty(permissionArray)) {
            // With no stored timestamp the subtraction uses -1, giving a difference far beyond the
            // one-hour window, so the result stays false.
            long timeBetweenRefresh = System.currentTimeMillis() - getPermissionsTimeStamp();
            // A negative difference means the stored time lies ahead of the current clock, and the
            // result stays false.
            if (timeBetweenRefresh < 0) {
                //do nothing if we don't know
            } else if (timeBetweenRefresh <= PERMISSION_TIME_EXPIRY) { //stored permissions are trusted for one hour
                // Only permissions stored at most one hour ago are filtered against the requested
                // list; the answer is whatever Utils.isSubsetOf reports for the requested list
                // against that filtered list.
                List<String> spermissionlist = Utils.getActivePermissionList(permissionArray, permissions);
                hasPermissions = Utils.isSubsetOf(permissions, spermissionlist);
            }
        }
        return hasPermissions;
    }
}
