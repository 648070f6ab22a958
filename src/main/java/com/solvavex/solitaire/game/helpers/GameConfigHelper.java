package com.solvavex.solitaire.game.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored board settings (magnet, menu state, the round being played) and the game's fixed
 * timing values.
 */
public class GameConfigHelper {

    private static final String PREFS = "game_config";
    private static final String KEY_MAGNET = "magnet_active";
    private static final String KEY_MENU_STATE = "menu_state";
    private static final String KEY_STARTED_ROUND = "started_round";

    /** Deck passes before the new-game button shows. */
    private static final int MIN_DECK_PASSES = 1;
    private static final int MIN_TIMER_MS = 15000;
    private static final int MAX_TIMER_MS = 60000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isMagnetActive(Context context) {
        return prefs(context).getBoolean(KEY_MAGNET, false);
    }

    public static void setMagnetActive(Context context, boolean active) {
        prefs(context).edit().putBoolean(KEY_MAGNET, active).apply();
    }

    /**
     * 0 = closed, opens after a delay; 1 = open, closes by itself; 2 = closed.
     */
    public static int getMenuState(Context context) {
        return prefs(context).getInt(KEY_MENU_STATE, 0);
    }

    public static void setMenuState(Context context, int state) {
        prefs(context).edit().putInt(KEY_MENU_STATE, state).apply();
    }

    /**
     * The round of the game in progress, -1 when none is.
     */
    public static int getStartedRound(Context context) {
        return prefs(context).getInt(KEY_STARTED_ROUND, -1);
    }

    public static void setGameStarted(Context context, int round) {
        prefs(context).edit().putInt(KEY_STARTED_ROUND, round).apply();
    }

    public static int getMinDeckPasses() {
        return MIN_DECK_PASSES;
    }

    /**
     * Countdown length: a quarter of the time played, between 15 and 60 s.
     */
    public static int getTimerMils(long playDurationMs) {
        return (int) Math.max(MIN_TIMER_MS, Math.min(MAX_TIMER_MS, playDurationMs / 4));
    }

    /**
     * A press up to twice the system tap timeout counts as a tap.
     */
    public static int getTapTimeout(int systemTapTimeout) {
        return systemTapTimeout * 2;
    }
}
