// Part of the Google Play Games stand-in: the local player's leaderboard scores, kept in memory.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import net.mready.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/** The player's best score per board (one score for every span and collection). */
public class InMemoryLeaderboards implements Leaderboards {
    private final Map<String, Long> best = new HashMap<String, Long>();

    @Override
    public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId,
                                                                                                int span, int leaderboardCollection) {
        final Long score = best.get(leaderboardId);
        final Status status = new Status(client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return score == null ? null : new LeaderboardScore(score);
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    /** Keeps the score when it beats the stored one. */
    @Override
    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Long old = best.get(leaderboardId);
        if (old == null || score > old) best.put(leaderboardId, score);
        Logger.d("Play Games stand-in: score", leaderboardId, score, "best", best.get(leaderboardId));
    }
}
