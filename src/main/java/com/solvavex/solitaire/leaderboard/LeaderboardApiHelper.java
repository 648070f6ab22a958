package com.solvavex.solitaire.leaderboard;

import android.content.Context;

/**
 * Leaderboard state kept on the device. The leaderboard itself comes from
 * ApiHelper.makeLeaderboardRequest; the game server answers it with
 * {"leaderboard":[{"id":"…","name":"…","wins":3,"rank":1},…],"user":{"rank":n,"wins":n}}.
 */
public class LeaderboardApiHelper {

    private static final String PREFS = "leaderboard";
    private static final String KEY_LOCAL_WINS = "local_wins";

    /**
     * Stores the wins not yet on the server leaderboard; "" resets them (Facebook disconnect).
     */
    public static void setLeaderboardLocalWins(Context context, String wins) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LOCAL_WINS, wins).apply();
    }
}
