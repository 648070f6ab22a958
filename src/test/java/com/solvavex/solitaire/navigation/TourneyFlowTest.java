/*
 * Drives the tourney through the real MainActivity under Robolectric, with FlowKit's launch, top,
 * until, screen, click and pastOffers moving between screens and checking the navigation stack. A
 * local GameServer runs for the whole class: it starts before the first test and stops after the
 * last. Each test builds its own activity controller, through toRoundOne or launch, and finish
 * tears that controller down after every test. Time moves forward by idling the main looper,
 * either by a step or by a set span, not by real waiting.
 */
package com.solvavex.solitaire.navigation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.events.ConfirmDialogEvent;
import com.solvavex.solitaire.navigation.NavDef.Event;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.tourney.stats.GamesDbHelper;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.gameboard.GameFragment;
import com.solvavex.standin.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.solvavex.solitaire.navigation.FlowKit.click;
import static com.solvavex.solitaire.navigation.FlowKit.game;
import static com.solvavex.solitaire.navigation.FlowKit.launch;
import static com.solvavex.solitaire.navigation.FlowKit.pastOffers;
import static com.solvavex.solitaire.navigation.FlowKit.screen;
import static com.solvavex.solitaire.navigation.FlowKit.top;
import static com.solvavex.solitaire.navigation.FlowKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The tourney's navigation through the real activity: rounds, their end, the tourney's end flows,
 * forfeit and the cooldown screens.
 */
@RunWith(RobolectricTestRunner.class)
public class TourneyFlowTest {
    /**
     * Every test must assign this before it ends, since finish tears it down after each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void serverOff() {
        GameServer.stop();
    }

    /**
     * Restores the feedback flag that the three-round test turns off, then finishes the activity
     * and takes the controller through pause, stop and destroy so the next test starts from a
     * fresh launch.
     */
    @After
    public void finish() {
        Config.set(FeatureDef.FT_FEEDBACK_FLOW.get(), true);
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    private TourneyHelper tourneys() {
        return activity.getTourneyHelper();
    }

    /** Play on the main menu of a later run, past the offers, to the round-1 bracket. */
    private void toRoundOne() {
        // launch(true) marks a later run, so the app opens on the main menu, where btnPlay is, and
        // not on the tutorial.
        controller = launch(true);
        activity = controller.get();
        activity.findViewById(R.id.btnPlay).performClick();
        ShadowLooper.idleMainLooper();
        // Offers may appear over the bracket after Play; pastOffers closes up to five of them with
        // back.
        pastOffers(activity, Event.tourney_tree);
    }

    /** The share screen on top shows that result. */
    private void assertShared(int container) {
        // Each outcome has its own container on the share screen, so the visible one tells which
        // result was shown.
        assertEquals(View.VISIBLE, screen(activity, Event.share.getFragmentClass()).getView().findViewById(container).getVisibility());
    }

    @Test
    public void threeWonRoundsLeadRoundByRoundToTheTourneyWinAndTheWinnersWait() {
        // the feedback questions (shown to winners) have no way out on back
        Config.set(FeatureDef.FT_FEEDBACK_FLOW.get(), false);
        toRoundOne();
        // Each pass plays one round: win the game, wait through the end screen to the share
        // screen, then continue. The third round's share screen shows the tourney-won container in
        // place of the round-won one.
        for (int round = 1; round <= 3; round++) {
            game(activity, round).finishGame_WIN();
            ShadowLooper.idleMainLooper();
            assertEquals(Event.end_game, top(activity));
            // the end screen counts, shows the win and posts it; the share screen follows
            until(activity, Event.share, 10);
            assertShared(round < 3 ? R.id.container_won : R.id.container_won_torunament);
            click(activity, Event.share, R.id.btnContinue);
            // There is no fourth round, so the round counter is checked only after rounds 1 and 2.
            if (round < 3) assertEquals(round + 1, activity.getCurrentTourney().getCurrentRound());
        }
        // One full win counts one tourney played and one won, and leaves no tourney running.
        assertTrue(tourneys().isTourneyWon());
        assertEquals(1, tourneys().getTotalTourneyWins());
        assertEquals(1, tourneys().getTotalTourneyPlayed());
        assertFalse(tourneys().isTourneyStarted());
        // a winner who doesn't pay waits with the options; closing them leads home
        pastOffers(activity, Event.cooldown_options);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Event.root), activity.getNavigation().getStack());
    }

    /** Whether the cross-promotion ads were asked for that placement. */
    private static boolean adAskedFor(String placementZone) {
        // ShadowLog keeps every log line of the test, so a request is detected by the log message
        // written for that zone. The trailing space keeps a zone from matching another zone whose
        // name only starts with it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("MHCrossPromo display " + placementZone + " ")) return true;
        }
        return false;
    }

    @Test
    public void withNoAdToShowTheBannerSpaceHidesAndRoundOnesInterstitialIsAskedForBeforeRoundTwo() {
        toRoundOne();
        GameFragment game = game(activity, 1);
        // No banner is available here, so the board's ad container must be GONE rather than
        // leaving blank space.
        assertEquals(View.GONE, game.getView().findViewById(R.id.adContainer).getVisibility());
        assertFalse(game.isGameOver());
        game.finishGame_WIN();
        until(activity, Event.share, 10);
        // The round-1 interstitial is requested by the time the share screen is up, before
        // Continue leads to round 2.
        assertTrue(adAskedFor("MOBILE_INTERSTITIAL_ROUND_1"));
        click(activity, Event.share, R.id.btnContinue);
        game(activity, 2);
    }

    @Test
    public void aLostRoundEndsTheTourneyInTheWaitAndItsEndStartsAFreeTourney() {
        toRoundOne();
        // A loss also leads to the end screen, but with a different header text.
        game(activity, 1).finishGame_LOSE();
        ShadowLooper.idleMainLooper();
        TextView header = (TextView) screen(activity, Event.end_game.getFragmentClass()).getView().findViewById(R.id.headerWin);
        // The header becomes visible only after time passes, so the looper moves a second at a
        // time, for up to ten seconds, until it shows.
        for (int i = 0; i < 10 && header.getVisibility() != View.VISIBLE; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("a lost round's header", activity.getString(R.string.tny_label_round_over), header.getText().toString());
        until(activity, Event.share, 10);
        assertShared(R.id.container_lost);
        click(activity, Event.share, R.id.btnContinue);
        // The lose interstitial is requested once Continue is pressed on the lost round's share
        // screen.
        assertTrue(adAskedFor("MOBILE_INTERSTITIAL_TOURNEY_LOSE"));
        assertEquals(1, tourneys().getTotalTourneyPlayed());
        assertEquals(0, tourneys().getTotalTourneyWins());
        assertFalse(tourneys().isTourneyWon());
        // A lost tourney leaves none available and puts the cooldown screen on top.
        assertFalse(tourneys().isTourneyAvailable());
        assertEquals(Event.cooldown, top(activity));

        // once the wait is over the countdown's end offers the free start
        tourneys().clearWait();
        // After clearWait the looper runs past TOURNEY_WAIT_MS plus two seconds, so any countdown
        // posted on the main looper reaches its end and the free-start screen replaces the
        // cooldown.
        ShadowLooper.idleMainLooper(TourneyHelper.TOURNEY_WAIT_MS + 2000, TimeUnit.MILLISECONDS);
        assertEquals(Event.start_free, top(activity));
        click(activity, Event.start_free, R.id.btnStartFree);
        // The free start begins a tourney whose round-1 bracket leads to a game again.
        assertTrue(tourneys().isTourneyStarted());
        game(activity, 1);
    }

    @Test
    public void aRotationOnTheRoundsResultShowsItAgainButStoresItOnce() {
        toRoundOne();
        game(activity, 1).finishGame_WIN();
        ShadowLooper.idleMainLooper();
        View header = screen(activity, Event.end_game.getFragmentClass()).getView().findViewById(R.id.headerWin);
        for (int i = 0; i < 10 && header.getVisibility() != View.VISIBLE; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the first result is shown, exactly one game is stored.
        assertEquals(1, storedGames());
        // recreate rebuilds the activity as a rotation would; the new instance must be read back
        // from the controller, because the old one is destroyed.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen(activity, Event.end_game.getFragmentClass()).getView().findViewById(R.id.headerWin).getVisibility());
        // The recreated end screen shows the result again without a second insert; a count of 2
        // would mean the result is stored on each creation.
        assertEquals(1, storedGames());
        until(activity, Event.share, 10);
    }

    private int storedGames() {
        // Counts the stored games as the lines of the games database's log text.
        return new GamesDbHelper(activity).log().split("\n").length;
    }

    @Test
    public void aStoppedBoardsEndTimerEndsTheRound() {
        toRoundOne();
        GameFragment game = game(activity, 1);
        // as the new-game dialog posts its "end game" answer
        GlobalEventBus.get().post(new ConfirmDialogEvent(this, ConfirmDialogEvent.Action.start_timer));
        ShadowLooper.idleMainLooper();
        // Starting the timer keeps the game on top and shows the countdown. The round then ends on
        // its own, checked over at most 300 one-second steps.
        assertEquals(Event.game, top(activity));
        assertEquals(View.VISIBLE, game.getView().findViewById(R.id.countdownContainer).getVisibility());
        until(activity, Event.end_game, 300);
    }

    @Test
    public void forfeitFromTheExitConfirmCountsTheTourneyLostAndGoesHome() {
        toRoundOne();
        game(activity, 1);
        // Back during a game opens the exit confirmation without leaving the game, so the game
        // stays on top.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(Event.game, top(activity));
        // The cancel button forfeits: the tourney counts as played and lost, none is running or
        // available, and the stack is back to root.
        activity.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Event.root), activity.getNavigation().getStack());
        assertEquals(1, tourneys().getTotalTourneyPlayed());
        assertEquals(0, tourneys().getTotalTourneyWins());
        assertFalse(tourneys().isTourneyStarted());
        assertFalse(tourneys().isTourneyAvailable());
    }

    @Test
    public void playDuringAWaitShowsTheCooldownWhoseCloseReturnsHome() {
        // A next_tourney time one minute ahead puts the app in a wait before launch; commit writes
        // it at once, so the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(TourneyHelper.PREFS_TOURNEY, Context.MODE_PRIVATE)
                .edit().putLong("next_tourney", System.currentTimeMillis() + 60000).commit();
        controller = launch(true);
        activity = controller.get();
        // the main menu's ring counts the wait down
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenuCooldownContainer).getVisibility());
        // Two looper seconds after a 60-second wait was set, the text should be near 00:58. The
        // pattern accepts 00:30 to 00:59 to allow for the real time the launch takes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String left = ((TextView) activity.findViewById(R.id.mainMenuCooldownCountdownText)).getText().toString();
        assertTrue(left, left.matches("00:[3-5]\\d"));

        activity.findViewById(R.id.btnPlay).performClick();
        ShadowLooper.idleMainLooper();
        pastOffers(activity, Event.cooldown);
        // Closing the cooldown goes home without starting a tourney.
        click(activity, Event.cooldown, R.id.btnClose);
        assertEquals(Arrays.asList(Event.root), activity.getNavigation().getStack());
        assertFalse(tourneys().isTourneyStarted());
    }

    @Test
    public void leavingTheAppDuringAGameStartsTheWaitThatTheNextRunsPlayShows() {
        toRoundOne();
        game(activity, 1);
        // Finishing and destroying the activity mid-game is how leaving the app is simulated. A
        // fresh TourneyHelper on the application context then shows the wait outlives the
        // activity.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertFalse(new TourneyHelper(RuntimeEnvironment.getApplication()).isTourneyAvailable());

        // The next launch finds that wait, and Play leads to the cooldown screen.
        controller = launch(true);
        activity = controller.get();
        activity.findViewById(R.id.btnPlay).performClick();
        ShadowLooper.idleMainLooper();
        pastOffers(activity, Event.cooldown);
    }

    @Test
    public void aFinishClosesOnlyTheTopScreenAndItsQueueGoesOnPastRefusedScreensToTheMenuWhoseBackLeaves() {
        controller = launch(true);
        activity = controller.get();
        // One NavEvent carries a queue: settings opens now and the other screens wait behind it.
        GlobalEventBus.get().post(new NavEvent(this, Event.settings, Event.tourney_win, Event.leaderboard, Event.stats));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Event.root, Event.settings), activity.getNavigation().getStack());
        // A finish pops only the top screen and lets the queue go on.
        GlobalEventBus.get().post(new NavEvent(this, Event.finish));
        ShadowLooper.idleMainLooper();
        // tourney_win's validator refuses, leaderboard's does while its feature is off
        assertEquals(Arrays.asList(Event.root, Event.stats), activity.getNavigation().getStack());
        assertNotNull(screen(activity, Event.stats.getFragmentClass()));
        GlobalEventBus.get().post(new NavEvent(this, Event.finish));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Event.root), activity.getNavigation().getStack());
        // isShown is checked as well, so the stats fragment is really gone and not just off the
        // stack.
        assertFalse(activity.isShown(Event.stats));

        // back on the main menu leaves the app
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
