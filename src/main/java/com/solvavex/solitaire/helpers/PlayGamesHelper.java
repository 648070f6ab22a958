/*
 * Counts game wins, four-kings wins and tourney wins in the "Achievements" preference file and
 * reconciles them with Google Play Games achievements. onGameFinished and onTourneyFinished raise
 * the counters and then start an asynchronous achievement load whose result drives
 * checkAchievements. In that check, one-off achievements are unlocked once their counter is
 * positive, and the two step-based tourney achievements are increased by the gap between the local
 * count and the server's step count. incrementLeaderboardScore separately adds one to the player's
 * all-time public leaderboard score.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

/**
 * Handles achievements and leaderboards related with google play services
 */
public class PlayGamesHelper extends SharedPreferencesHelper {
    public static final String FILE_NAME = "Achievements";
    public static final String KEY_GAMES_WON = "games_won";
    public static final String KEY_TOURNEYS_WON = "tourneys_won";
    public static final String KEY_GAMES_WON_4K = "games_won_4k";

    public PlayGamesHelper(Context c) {
        super(c);
    }

    @Override
    public String getFile() {
        return FILE_NAME;
    }

    private int getGamesWon() {
        return getSharedPrefs().getInt(KEY_GAMES_WON, 0);
    }

    private void setGamesWon(int games) {
        // commit writes synchronously, so the next read in the same flow sees the new value;
        // nothing in this class resets these counters.
        getSharedPrefs().edit().putInt(KEY_GAMES_WON, games).commit();
    }

    private void incGamesWon() {
        // Read-modify-write of the stored count, e.g. 4 becomes 5.
        setGamesWon(getGamesWon() + 1);
    }

    private int getTourneysWon() {
        return getSharedPrefs().getInt(KEY_TOURNEYS_WON, 0);
    }

    private void setTourneysWon(int tourneys) {
        getSharedPrefs().edit().putInt(KEY_TOURNEYS_WON, tourneys).commit();
    }

    private void incTourneysWon() {
        setTourneysWon(getTourneysWon() + 1);
    }

    private int getGamesWon4K() {
        return getSharedPrefs().getInt(KEY_GAMES_WON_4K, 0);
    }

    private void setGamesWon4K(int games) {
        getSharedPrefs().edit().putInt(KEY_GAMES_WON_4K, games).commit();
    }

    private void incGamesWon4K() {
        setGamesWon4K(getGamesWon4K() + 1);
    }

    public void onGameFinished(GameResultEvent.GameStatus gameStatus, int round, GoogleApiClient googleApiClient) {
        // A WON4K result raises both counters, because isWon also accepts WON4K.
        if (isWon(gameStatus)) {
            incGamesWon();
        }
        if (isWon4K(gameStatus)) {
            incGamesWon4K();
        }
        // Achievements are checked after every game, whether won or not.
        checkAchievements(googleApiClient);
    }

    public boolean isWon(GameResultEvent.GameStatus gameStatus) {
        return gameStatus == GameResultEvent.GameStatus.WON || isWon4K(gameStatus);
    }

    public boolean isWon4K(GameResultEvent.GameStatus gameStatus) {
        return gameStatus == GameResultEvent.GameStatus.WON4K;
    }

    public void onTourneyFinished(boolean won, GoogleApiClient googleApiClient) {
        if (won) {
            incTourneysWon();
            // Lost tourneys neither count nor start a check.
            checkAchievements(googleApiClient);
        }
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    public static void incrementLeaderboardScore(final GoogleApiClient googleApiClient, final String boardId) {
        PendingResult<Leaderboards.LoadPlayerScoreResult> result =
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(googleApiClient,
                        boardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);

        result.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                // Nothing is submitted if the load returns null or a status other than OK.
                if (loadPlayerScoreResult != null && loadPlayerScoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                    long score = 0;
                    // A player with no score yet starts from 0, so the first call submits 1.
                    if (loadPlayerScoreResult.getScore() != null) {
                        score = loadPlayerScoreResult.getScore().getRawScore();
                    }
                    // The client may have disconnected while the load was pending, so the
                    // connection is checked again before submitting.
                    if (googleApiClient.isConnected()) {
                        Games.Leaderboards.submitScore(googleApiClient, boardId, score + 1);
                    }
                }
            }
        });
    }

    /**
     * Checks pending achievents
     *
     * @param googleApiClient
     */
    private void checkAchievements(final GoogleApiClient googleApiClient) {
        // Passing false asks for the cached achievement state instead of forcing a reload; the
        // result is handled in the callback.
        PendingResult<Achievements.LoadAchievementsResult> p = Games.Achievements.load(googleApiClient, false);
        p.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                // Any exception during reconciliation is logged instead of leaving the callback.
                try {
                    checkAchievements(googleApiClient, loadAchievementsResult);
                } catch (Exception ex) {
                    AnalyticsHelper.logCrashlyticsException(ex);
                }
            }
        });
    }

    /**
     * Check play games achievements
     *
     * @param googleApiClient
     */
    public void checkAchievements(GoogleApiClient googleApiClient, Achievements.LoadAchievementsResult loadAchievementsResult) {
        //first game won
        int gamesWon = getGamesWon();
        // An achievement missing from the buffer gives null, which isUnlocked treats as locked, so
        // an unlock is still requested.
        Achievement firstGameWon = getAchievementById(loadAchievementsResult.getAchievements(), getContext().getString(R.string.play_achievement_first_game_won));
        if (gamesWon > 0 && !isUnlocked(firstGameWon)) {
            Games.Achievements.unlock(googleApiClient, getContext().getString(R.string.play_achievement_first_game_won));
        }
        //4 kings won
        int gamesWon4K = getGamesWon4K();
        Achievement firstGame4KWon = getAchievementById(loadAchievementsResult.getAchievements(), getContext().getString(R.string.play_achievement_first_game_won_4kings));
        if (gamesWon4K > 0 && !isUnlocked(firstGame4KWon)) {
            Games.Achievements.unlock(googleApiClient, getContext().getString(R.string.play_achievement_first_game_won_4kings));
        }

        //first tourney won
        int tourneysWon = getTourneysWon();
        Achievement firstTourneyWon = getAchievementById(loadAchievementsResult.getAchievements(), getContext().getString(R.string.play_achievement_first_tournament_won));
        if (tourneysWon > 0 && !isUnlocked(firstTourneyWon)) {
            Games.Achievements.unlock(googleApiClient, getContext().getString(R.string.play_achievement_first_tournament_won));
        }

        //5 tourney won
        Achievement fiveTourneysWon = getAchievementById(loadAchievementsResult.getAchievements(), getContext().getString(R.string.play_achievement_5_tournaments_won));
        // The five-tourney achievement counts one step per tourney win.
        if (fiveTourneysWon != null && !isUnlocked(fiveTourneysWon)) {
            int tourneysWonStep = fiveTourneysWon.getCurrentSteps();
            // If the server holds more steps than the local count, the local count is raised to
            // steps + 1, e.g. server 3 and local 1 store 4 and increment by 1; with server 2 and
            // local 4 nothing is stored and the increment is 2.
            if (tourneysWonStep > tourneysWon) {
                tourneysWon = tourneysWonStep + 1;
                setTourneysWon(tourneysWon);
            }
            final int steps = tourneysWon - tourneysWonStep;
            if (steps > 0) {
                //increments achievement by one step for each tournament won
                Games.Achievements.increment(googleApiClient, getContext().getString(R.string.play_achievement_5_tournaments_won), steps);
            }
        }

        //50 tourneys won
        Achievement fiftyTourneysWon = getAchievementById(loadAchievementsResult.getAchievements(), getContext().getString(R.string.play_achievement_50_tournaments_won));
        // Starts only once the five-tourney achievement is unlocked; here one step stands for ten
        // tourney wins.
        if (!isUnlocked(fiftyTourneysWon) && isUnlocked(fiveTourneysWon)) {
            int tourneysWonStep = fiftyTourneysWon.getCurrentSteps();
            // Raises the local count when the server's steps imply more wins, e.g. server 2 (20
            // wins) and local 15 store 21, and then 21/10 - 2 = 0 gives no increment.
            if (0 < tourneysWonStep * 10 - tourneysWon) {
                tourneysWon = tourneysWonStep * 10 + 1;
                setTourneysWon(tourneysWon);
            }
            // Integer division drops partial tens, e.g. local 34 with server 2 gives 3 - 2 = 1
            // step, and local 39 with server 3 gives 0.
            final int steps = tourneysWon / 10 - tourneysWonStep;
            if (steps > 0) {
                //increments achievement by one step for every 10 tournaments won
                Games.Achievements.increment(googleApiClient, getContext().getString(R.string.play_achievement_50_tournaments_won), steps);
            }
        }
    }

    /**
     * Is achievement unlocked by current user
     *
     * @param achievement
     * @return
     */
    public boolean isUnlocked(Achievement achievement) {
        // null, meaning not found in the buffer, counts as locked.
        if (achievement != null) {
            return achievement.getState() == Achievement.STATE_UNLOCKED;
        } else {
            return false;
        }
    }

    /**
     * Get achievement by  id
     *
     * @param achievementList
     * @param achievementId
     * @return
     */
    public Achievement getAchievementById(AchievementBuffer achievementList, String achievementId) {
        // Linear scan that returns the first achievement whose id matches exactly, or null when
        // none does.
        for (int i = 0; i < achievementList.getCount(); i++) {
            if (achievementList.get(i).getAchievementId().equals(achievementId)) {
                return achievementList.get(i);
            }
        }
        return null;
    }
}
