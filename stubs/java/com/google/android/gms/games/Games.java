// Stand-in for Google Play Games' Games entry point: in-memory achievements and leaderboards.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.achievement.InMemoryAchievements;
import com.google.android.gms.games.leaderboard.InMemoryLeaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Achievements Achievements = new InMemoryAchievements();
    public static final Leaderboards Leaderboards = new InMemoryLeaderboards();

    private Games() {
    }
}
