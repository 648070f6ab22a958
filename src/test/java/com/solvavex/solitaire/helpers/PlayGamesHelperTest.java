/*
 * Drives PlayGamesHelper against the Games API of this test setup. Before and after each test,
 * forgetProgress resets the stored achievements and leaderboard bests through reflection and signs
 * the client in again. answer registers a result callback and idles the main looper so the result
 * is delivered before it returns. achievement loads all achievements and picks one by its string
 * id, and winTourney reports one tourney win to both the leaderboard and the achievements.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.events.GameResultEvent.GameStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Achievements and the tourney-wins leaderboard after wins, through the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final GoogleApiClient client = new GoogleApiClient.Builder(context).build();
    private final PlayGamesHelper helper = new PlayGamesHelper(context);

    /** The stand-in keeps the player's progress for the whole process: start each test afresh. */
    @Before
    @After
    public void forgetProgress() throws Exception {
        Field achievements = Games.Achievements.getClass().getDeclaredField("achievements");
        achievements.setAccessible(true);
        achievements.set(Games.Achievements, null);
        Field best = Games.Leaderboards.getClass().getDeclaredField("best");
        best.setAccessible(true);
        ((Map<?, ?>) best.get(Games.Leaderboards)).clear();
        // Signs in again after the reset so the loads in the test are answered.
        client.signIn();
    }

    @SuppressWarnings("unchecked")
    private <R extends Result> R answer(PendingResult<R> pending) {
        final Object[] result = new Object[1];
        // result[0] stays null if the callback did not run during the idle, and the cast to R is
        // unchecked.
        pending.setResultCallback(r -> result[0] = r);
        ShadowLooper.idleMainLooper();
        return (R) result[0];
    }

    private Achievement achievement(int id) {
        return helper.getAchievementById(answer(Games.Achievements.load(client, false)).getAchievements(), context.getString(id));
    }

    private long leaderboardScore() {
        LeaderboardScore score = answer(Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client,
                context.getString(R.string.play_leaderboard_id), 0, 0)).getScore();
        // Before any score is submitted there is no LeaderboardScore, which counts as 0.
        return score == null ? 0 : score.getRawScore();
    }

    private void winTourney() {
        PlayGamesHelper.incrementLeaderboardScore(client, context.getString(R.string.play_leaderboard_id));
        helper.onTourneyFinished(true, client);
        // Idling lets the increments queued by the two calls complete before the test reads them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gameWinsUnlockTheFirstWinAchievements() {
        // A lost game unlocks nothing. A plain win unlocks the first-win achievement but not the
        // four-kings one, which only WON4K unlocks.
        helper.onGameFinished(GameStatus.LOST, 1, client);
        ShadowLooper.idleMainLooper();
        assertFalse(helper.isUnlocked(achievement(R.string.play_achievement_first_game_won)));

        helper.onGameFinished(GameStatus.WON, 1, client);
        ShadowLooper.idleMainLooper();
        assertTrue(helper.isUnlocked(achievement(R.string.play_achievement_first_game_won)));
        assertFalse(helper.isUnlocked(achievement(R.string.play_achievement_first_game_won_4kings)));

        helper.onGameFinished(GameStatus.WON4K, 2, client);
        ShadowLooper.idleMainLooper();
        assertTrue(helper.isUnlocked(achievement(R.string.play_achievement_first_game_won_4kings)));
    }

    @Test
    public void tourneyWinsStepTheTourneyAchievementsAndAddOneToTheLeaderboard() {
        winTourney();
        assertEquals(1, leaderboardScore());
        assertTrue(helper.isUnlocked(achievement(R.string.play_achievement_first_tournament_won)));
        assertEquals(1, achievement(R.string.play_achievement_5_tournaments_won).getCurrentSteps());

        // another device of the player already counted 2 more: the local count catches up
        Games.Achievements.increment(client, context.getString(R.string.play_achievement_5_tournaments_won), 2);
        winTourney();
        // 1 step from the first win, plus 2 counted elsewhere, plus 1 from this win gives 4.
        assertEquals(4, achievement(R.string.play_achievement_5_tournaments_won).getCurrentSteps());

        // Six more wins make 1 + 1 + 6 = 8 on the leaderboard, and they pass the five-tourney
        // target.
        for (int i = 0; i < 6; i++) winTourney();
        assertEquals(8, leaderboardScore());
        assertTrue(helper.isUnlocked(achievement(R.string.play_achievement_5_tournaments_won)));
        assertEquals("one step per 10 wins", 1, achievement(R.string.play_achievement_50_tournaments_won).getCurrentSteps());
    }
}
