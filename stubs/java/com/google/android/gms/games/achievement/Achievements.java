// Stand-in for Google Play Games' Achievements API.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Offers only four calls, unlike Play Games, which also offers reveal and setSteps.
 */
public interface Achievements {
    interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    void unlock(GoogleApiClient client, String id);

    void increment(GoogleApiClient client, String id, int numSteps);

    Intent getAchievementsIntent(GoogleApiClient client);
}
