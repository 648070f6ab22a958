/*
 * Builds string-keyed parameter maps for app events and hands events and throwables to Logger,
 * with throwables optionally forwarded to Crashlytics. Every map-returning method gets a fresh
 * HashMap through params, either directly or through getRoundParams, then adds its other keys, so
 * the caller owns the map and may add more entries. The instance side holds only a boolean that
 * setAppStarted raises and onDestroy clears. The constructor logs the context and keeps nothing
 * from it, and the static methods share no state.
 */
package com.solvavex.solitaire.analytics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.tourney.TourneyHelper;

import java.util.HashMap;
import java.util.Map;

import net.mready.android.utils.Logger;

/**
 * Named app events with their parameters, and non-fatal crash reports. No analytics service can
 * be reached, so every event is recorded through Logger. One instance per activity keeps the
 * app-started flag.
 */
public class AnalyticsHelper {

    /**
     * Starts false for each new instance and is never derived from the context; only setAppStarted
     * turns it on.
     */
    private boolean appStarted;

    public AnalyticsHelper(Context context) {
        Logger.d("AnalyticsHelper", "created for " + context);
    }

    public void setAppStarted(boolean appStarted) {
        this.appStarted = appStarted;
    }

    public boolean hasAppStarted() {
        return appStarted;
    }

    /**
     * Clears the flag, so hasAppStarted on this instance reads false until setAppStarted is called
     * again.
     */
    public void onDestroy() {
        appStarted = false;
    }

    /**
     * The map is joined through string concatenation, so a null map logs as "null" instead of
     * throwing.
     */
    public static void logEvent(String eventName, Map<String, String> params) {
        Logger.i("AnalyticsHelper", "event " + eventName + " " + params);
    }

    /**
     * Defaults to reporting, so the throwable reaches Crashlytics as well as the log.
     */
    public static void logCrashlyticsException(Throwable t) {
        logCrashlyticsException(t, true);
    }

    /**
     * An expected condition (report false) is only logged; anything else also goes to Crashlytics.
     */
    public static void logCrashlyticsException(Throwable t, boolean report) {
        // Logged before the report check, so expected conditions still leave a trace in the log.
        Logger.e("AnalyticsHelper exception", t);
        if (report) {
            Crashlytics.logException(t);
        }
    }

    public static Map<String, String> getNotificationParam(String labelName) {
        return params("notification", labelName);
    }

    public static Map<String, String> getAppStartParams(Context context) {
        Map<String, String> map = params("first_run", String.valueOf(StatsHelper.isFirstRun(context)));
        // String.valueOf turns a null version name into the text "null" rather than leaving a null
        // value in the map.
        map.put("app_version", String.valueOf(Utils.getAppVersionName(context)));
        map.put("tablet", String.valueOf(Utils.isTablet(context)));
        return map;
    }

    public static Map<String, String> getMagicStoreNavigationParam(boolean fromButton, int availableMagic, boolean showOnEndGame, boolean stuck) {
        Map<String, String> map = params("from_button", String.valueOf(fromButton));
        map.put("magic_available", String.valueOf(availableMagic));
        map.put("end_game", String.valueOf(showOnEndGame));
        map.put("ai_stuck", String.valueOf(stuck));
        return map;
    }

    public static Map<String, String> getUsedMagicParams(TourneyHelper tourneyHelper) {
        // The counts are read from the TourneyHelper when the call is made, so they reflect its
        // state at that moment.
        Map<String, String> map = params("tourneys_played", String.valueOf(tourneyHelper.getTotalTourneyPlayed()));
        map.put("tourneys_won", String.valueOf(tourneyHelper.getTotalTourneyWins()));
        map.put("games_played", String.valueOf(tourneyHelper.getGamesPlayed()));
        return map;
    }

    public static Map<String, String> getWinParams(boolean didWin) {
        return params("win", String.valueOf(didWin));
    }

    public static Map<String, String> getMagicOwnedParams(int availableMagic) {
        return params("magic_owned", String.valueOf(availableMagic));
    }

    public static Map<String, String> getRoundParams(int round) {
        return params("round", String.valueOf(round));
    }

    public static Map<String, String> getMagicUsedParams(int round, int magicUsed) {
        // Extends the round map, e.g. round 2 with 3 magic used gives {round=2, magic_used=3}.
        Map<String, String> map = getRoundParams(round);
        map.put("magic_used", String.valueOf(magicUsed));
        return map;
    }

    public static Map<String, String> getMagicUsedParams(boolean skipCooldown) {
        return params("skip_cooldown", String.valueOf(skipCooldown));
    }

    public static Map<String, String> getSharingParams(int round, boolean playerWin, String labelShareName) {
        Map<String, String> map = getRoundParams(round);
        map.put("win", String.valueOf(playerWin));
        map.put("share", labelShareName);
        return map;
    }

    public static Map<String, String> getTutorialParamsOnPageClosed(boolean firstRun, int page, long elapsedMs) {
        Map<String, String> map = params("first_run", String.valueOf(firstRun));
        map.put("page", String.valueOf(page));
        // Integer division truncates: 2999 ms becomes "2", and anything under 1000 ms becomes "0".
        map.put("seconds", String.valueOf(elapsedMs / 1000));
        return map;
    }

    /**
     * A new map on each call keeps two events from sharing or overwriting each other's parameters;
     * a HashMap gives no fixed order when the map is logged.
     */
    private static Map<String, String> params(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
