/*
 * Covers how finished games are kept in GamesDbHelper and reported to the server at
 * /api/v1/MobileStats. The first test drives the real app: it closes the first-run tutorial, lets
 * the round start, forfeits it, and then waits until the stats post has arrived and the session's
 * stored games no longer count as pending. The second test uses the database alone: per-session
 * totals, markSent hiding rows from the totals, and cleanOldRecords removing them. Each test
 * begins with the server's recorded posts cleared and the event bus torn down.
 */
package com.solvavex.solitaire.tourney.stats;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.events.GameResultEvent.GameStatus;
import com.solvavex.solitaire.models.User;
import com.solvavex.standin.Await;
import com.solvavex.standin.GameServer;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.gameboard.GameFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StatsHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @Before
    public void setUp() {
        GameServer.clear();
        // Starts each test without the bus left by an earlier test's activity.
        GlobalEventBus.onDestroy();
    }

    private GameResultEvent game(GameStatus status, int round) {
        // A result from this test as source, with only status and round set, enough for the
        // database totals.
        return new GameResultEvent(this).setGameStatus(status).setRound(round);
    }

    @Test
    public void aForfeitedRoundIsStoredPostedAsStatsAndThenNoLongerPending() throws Exception {
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launch.get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnClose).performClick();
        // Closing the tutorial leads to the bracket, and five seconds of looper time let it start
        // round 1. finishGame(false) then ends that round as a loss.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ((GameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).finishGame(false);
        GamesDbHelper db = new GamesDbHelper(context);
        String session = new User(context).getSessionId();
        // Both conditions must hold. The post alone is not enough: played total 0 shows the
        // session's rows were also marked sent, since getGameResults counts only unsent rows.
        Await.until(() -> !GameServer.getPosted("/api/v1/MobileStats").isEmpty() && db.getGameResults(session).getPlayedTotal() == 0);
        // The post's form field data holds JSON. Its game_results must show the single forfeited
        // game as played, not won, in one tourney.
        JSONObject results = new JSONObject(GameServer.getPosted("/api/v1/MobileStats").get(0).get("data")).getJSONObject("game_results");
        assertEquals(1, results.getInt("games_played"));
        assertEquals(0, results.getInt("games_won"));
        assertEquals(1, results.getInt("tourneys_played"));
        launch.pause().stop().destroy();
    }

    @Test
    public void totalsCountWinsKingsAndFinalWinsPerSessionAndCleaningDropsSentGames() {
        GamesDbHelper db = new GamesDbHelper(context);
        // Trace for session s: a WON4K in round 3, a LOST and an ABBANDON in round 1, giving
        // played 3, won 1 (the WON4K counts as a win), 4k 1 and round-3 wins 1. The other
        // session's WON is left out.
        db.addGameResult("s", game(GameStatus.WON4K, 3));
        db.addGameResult("s", game(GameStatus.LOST, 1));
        db.addGameResult("s", game(GameStatus.ABBANDON, 1));
        db.addGameResult("other", game(GameStatus.WON, 1));
        GameResults gr = db.getGameResults("s");
        assertEquals(3, gr.getPlayedTotal());
        assertEquals(1, gr.wonTotal());
        assertEquals(1, gr.won4kTotal());
        assertEquals(1, gr.getTourneysPlayed());
        assertEquals(1, gr.wonRound3());

        // After marking everything up to the last id as sent, only the new round-2 WON counts:
        // played 1, and round-3 wins 0 because its round is 2.
        db.markSent("s", gr.getLastId());
        db.addGameResult("s", game(GameStatus.WON, 2));
        gr = db.getGameResults("s");
        assertEquals(1, gr.getPlayedTotal());
        assertEquals(0, gr.wonRound3());
        // Removes the rows marked sent. What remains in db.log() is the other session's row and
        // the new one, neither ever marked sent.
        db.cleanOldRecords();
        assertFalse(db.log().contains(" sent "));
        assertEquals(2, db.log().split("\n").length);
    }
}
