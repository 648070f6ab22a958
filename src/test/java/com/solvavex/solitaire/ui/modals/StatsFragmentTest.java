/*
 * Checks that the statistics screen adds games not yet sent to the server's totals and shows the
 * same rows when the server is down. The test sends a won game through StatsHandler and waits
 * until the server has it and the local table is empty. It then unregisters the handler and stores
 * a lost game locally only. The screen is opened from the menu with the server up, and again with
 * it stopped.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.events.GameResultEvent.GameStatus;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.stats.GamesDbHelper;
import com.solvavex.solitaire.tourney.stats.StatsHandler;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.standin.Await;
import com.solvavex.standin.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatsFragmentTest {

    /**
     * The server runs for the whole class, so the test clears its earlier posts before relying on
     * them.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    /** Opens the statistics from the main menu; gives the games played, won and tourneys played rows. */
    private static String open(MainActivity activity) {
        activity.findViewById(R.id.btnStats).performClick();
        ShadowLooper.idleMainLooper();
        StatsFragment stats = (StatsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.modalContainer);
        // The rows fill once the server answers, so this idles the looper until the adapter has
        // any.
        Await.until(() -> stats.mAdapter.getCount() > 0);
        String rows = "";
        for (int i = 0; i < 3; i++) {
            rows += ((StatsFragment.StatisticObject) stats.mAdapter.getItem(i)).getScore() + " ";
        }
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        return rows.trim();
    }

    @Test
    public void theScreenShowsTheServersTotalsPlusUnsentGamesAndTheLastCopyOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GameServer.clear();
        GlobalEventBus.onDestroy();
        StatsHelper.setFirstLaunchVersion(context);
        String session = new User(context).getSessionId();
        GamesDbHelper db = new GamesDbHelper(context);
        StatsHandler handler = new StatsHandler(context);
        GlobalEventBus.get().post(new GameResultEvent(this).setGameStatus(GameStatus.WON).setRound(1));
        // A played total of 0 after the post shows that sent games leave the local table.
        Await.until(() -> !GameServer.getPosted("/api/v1/MobileStats").isEmpty() && db.getGameResults(session).getPlayedTotal() == 0);
        // With the handler unregistered, the lost game below is stored but not sent.
        handler.unregister();
        db.addGameResult(session, new GameResultEvent(this).setGameStatus(GameStatus.LOST).setRound(1));

        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launch.get();
        ShadowLooper.idleMainLooper();
        // Played 2 is the sent win plus the unsent loss; won 1 is the sent win.
        assertEquals("2 1 2", open(activity));
        GameServer.stop();
        try {
            assertEquals("2 1 2", open(activity));
        } finally {
            // Restarted even when the assertion fails, so stopServer after the class finds it
            // running.
            GameServer.start();
        }
        launch.pause().stop().destroy();
    }
}
