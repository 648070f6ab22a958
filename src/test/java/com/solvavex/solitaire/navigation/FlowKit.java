package com.solvavex.solitaire.navigation;

import android.support.v4.app.Fragment;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.navigation.NavDef.Event;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.gameboard.GameFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * Shared steps of the flow tests (not a test): launching, the screen on top, clicks, time.
 */
public final class FlowKit {
    private FlowKit() {
    }

    /** Starts the app; a later run opens on the main menu, a first run on the tutorial. */
    public static ActivityController<MainActivity> launch(boolean laterRun) {
        if (laterRun) StatsHelper.setFirstLaunchVersion(RuntimeEnvironment.getApplication());
        // a fresh bus, as a new process has: screens another test left alive hear nothing of this one
        GlobalEventBus.onDestroy();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    public static Event top(MainActivity a) {
        return a.getNavigation().getStack().getLast();
    }

    /** Lets time pass (a second at a time, at most the given seconds) until that screen is on top. */
    public static void until(MainActivity a, Event screen, int seconds) {
        for (int i = 0; i < seconds && top(a) != screen; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(screen, top(a));
    }

    /** The newest shown fragment of that class. */
    public static <T extends Fragment> T screen(MainActivity a, Class<T> type) {
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isAdded()) return type.cast(all.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Closes with back the offers that may show (nagging, sale, free magic) until that screen is on top. */
    public static void pastOffers(MainActivity a, Event screen) {
        for (int i = 0; i < 5 && top(a) != screen; i++) {
            a.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(screen, top(a));
    }

    public static void click(MainActivity a, Event screen, int id) {
        screen(a, screen.getFragmentClass()).getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** From the bracket on top to the game of that round. */
    public static GameFragment game(MainActivity a, int round) {
        assertEquals(Event.tourney_tree, top(a));
        assertEquals(round, a.getCurrentTourney().getCurrentRound());
        until(a, Event.game, 30);
        GameFragment game = screen(a, GameFragment.class);
        assertEquals(round, game.getRoundNumber());
        return game;
    }
}
