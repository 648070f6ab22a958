/*
 * Drives MainActivity through Robolectric from a cold start. It covers the first-run tutorial, the
 * bracket and the game round, a later launch from the main menu, the screen timeout across pause
 * and resume, Play Games sign-in lasting past a relaunch, and configuration changes during a
 * round. Time moves only when the main looper is idled for a set span, so the bracket's start
 * delay and the AI's moves happen the same way on every run. The last entry of the navigation
 * stack stands for the visible screen. The retained GameState is read through
 * onRetainCustomNonConfigurationInstance.
 */
package com.solvavex.solitaire.ui;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.GameState;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.navigation.FlowKit;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // setup runs create, start and resume. Idling then runs what those posted to the main
        // looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @After
    public void finish() {
        // the activity's onDestroy tears down the app's event bus
        controller.get().finish();
        // Ends the lifecycle so the next launch, in this test or the next, begins from a fresh
        // activity.
        controller.pause().stop().destroy();
    }

    private static String deal(SolitaireBoard board) {
        // The piles' string form serves as a fingerprint of the deal: equal strings mean the
        // boards look alike as far as toString shows them.
        return board.getPiles().toString();
    }

    @Test
    public void firstRunGoesFromTutorialThroughBracketToBothBoardsDealtAlike() {
        MainActivity activity = launch();
        // No first-launch version is recorded, so this launch counts as a first run and opens on
        // the tutorial.
        assertEquals(NavDef.Event.tutorial, activity.getNavigation().getStack().getLast());

        activity.findViewById(R.id.btnClose).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NavDef.Event.tourney_tree, activity.getNavigation().getStack().getLast());
        assertEquals(1, activity.getCurrentTourney().getCurrentRound());
        assertFalse("the main menu comes back without the tutorial", StatsHelper.isFirstRun(activity));

        // Five seconds on the bracket let it start round 1's game.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(NavDef.Event.game, activity.getNavigation().getStack().getLast());
        GameState start = (GameState) activity.onRetainCustomNonConfigurationInstance();
        // Both boards start from the same deal.
        assertEquals(deal(start.getPlayerBoard()), deal(start.getOpponentBoard()));

        activity.gameFragment.resumeGame();
        // Sixty seconds of looper time give the AI room to move. The player's board must stay as
        // dealt, because the test makes no move.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        GameState later = (GameState) activity.onRetainCustomNonConfigurationInstance();
        assertNotEquals("the AI opponent plays", deal(start.getOpponentBoard()), deal(later.getOpponentBoard()));
        assertEquals(deal(start.getPlayerBoard()), deal(later.getPlayerBoard()));
    }

    @Test
    public void playOnTheMainMenuOfALaterRunLeadsThroughTheOffersToTheBracket() {
        // Recording the first-launch version makes this a later run, so the launch opens on the
        // main menu.
        StatsHelper.setFirstLaunchVersion(RuntimeEnvironment.getApplication());
        MainActivity activity = launch();
        assertEquals(NavDef.Event.root, activity.getNavigation().getStack().getLast());

        activity.findViewById(R.id.btnPlay).performClick();
        ShadowLooper.idleMainLooper();
        // Offers may stand between Play and the bracket. Up to five back presses dismiss them,
        // stopping once the bracket is on top; the assertion below fails if it never appears.
        for (int i = 0; i < 5 && activity.getNavigation().getStack().getLast() != NavDef.Event.tourney_tree; i++) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(NavDef.Event.tourney_tree, activity.getNavigation().getStack().getLast());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(NavDef.Event.game, activity.getNavigation().getStack().getLast());
    }

    @Test
    public void aShortScreenTimeoutIsRaisedWhileTheAppShowsAndTheUsersOwnComesBackWhenItLeaves() {
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // The user's timeout of 15000 ms is below the 20000 the app wants. The app raises it while
        // shown and puts 15000 back when stopped. Two visits check that the second restore does
        // not save the raised value as the user's own.
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        launch();
        assertEquals(20000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        for (int visit = 0; visit < 2; visit++) {
            controller.pause().stop();
            assertEquals(15000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 0));
            controller.restart().resume();
            assertEquals(20000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        }
    }

    @Test
    public void aPlayGamesSignInFromSettingsLastsToTheNextLaunch() {
        StatsHelper.setFirstLaunchVersion(RuntimeEnvironment.getApplication());
        MainActivity activity = launch();
        assertFalse("a new install starts signed out", activity.isSignedIn());
        // Null means no alert dialog appeared during the launch.
        assertNull("and asks nothing", ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.btnSettings).performClick();
        ShadowLooper.idleMainLooper();
        FlowKit.click(activity, NavDef.Event.settings, R.id.btnPlayGamesContainer);
        assertTrue(activity.isSignedIn());

        // Tears down the signed-in activity. A second launch on the same app state must find the
        // sign-in without any tap.
        finish();
        assertTrue("the next launch signs in by itself", launch().isSignedIn());
    }

    @Test
    public void aRotationDuringARoundKeepsTheGameTheAiPlayingAndTheEndCountdown() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnClose).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        GameState before = (GameState) activity.onRetainCustomNonConfigurationInstance();
        activity.gameFragment.resumeGame();

        // recreate stands in for a rotation. The game screen and the player's board must survive
        // it in the new activity.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        MainActivity rotated = controller.get();
        assertEquals(NavDef.Event.game, rotated.getNavigation().getStack().getLast());
        assertEquals(deal(before.getPlayerBoard()), deal(((GameState) rotated.onRetainCustomNonConfigurationInstance()).getPlayerBoard()));
        rotated.gameFragment.resumeGame();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        GameState later = (GameState) rotated.onRetainCustomNonConfigurationInstance();
        assertNotEquals("the AI opponent plays on", deal(before.getOpponentBoard()), deal(later.getOpponentBoard()));
        // Resumed once more, so the AI can play until it is stuck and its end countdown appears.
        rotated.gameFragment.resumeGame();

        // once the AI is stuck, its end countdown goes on over a change and ends the round
        for (int i = 0; i < 900 && rotated.findViewById(R.id.countdownContainer).getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Recreated while the countdown runs; FlowKit.until then waits, with a limit of 90, for
        // end_game.
        controller.recreate();
        FlowKit.until(controller.get(), NavDef.Event.end_game, 90);
    }

    @Test
    public void aRotationOnTheBracketStillStartsItsRoundAndGiveUpAfterOneClosesTheQuestion() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnClose).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NavDef.Event.tourney_tree, activity.getNavigation().getStack().getLast());
        // Recreated on the bracket: the new activity must still start the round after five
        // seconds.
        controller.recreate();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(NavDef.Event.game, controller.get().getNavigation().getStack().getLast());

        controller.get().gameFragment.resumeGame();
        // Back during the round raises the give-up question. The activity is then recreated with
        // the question open.
        controller.get().onBackPressed();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // In this dialog btnCancel gives up: the stack returns to root and dialogContainer is left
        // empty, so the question does not outlive the recreated activity.
        FlowKit.screen(controller.get(), ConfirmDialogFragment.class).getView().findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(NavDef.Event.root, controller.get().getNavigation().getStack().getLast());
        assertEquals("the question is gone", 0, ((ViewGroup) controller.get().findViewById(R.id.dialogContainer)).getChildCount());
    }
}
