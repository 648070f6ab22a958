// Stand-in for Google Play Games' Leaderboards API.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    interface LoadPlayerScoreResult extends Result {
        /** Null when the player has no score on the board. */
        LeaderboardScore getScore();
    }

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection);

    void submitScore(GoogleApiClient client, String leaderboardId, long score);
}
