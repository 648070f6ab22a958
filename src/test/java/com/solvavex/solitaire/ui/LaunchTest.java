package com.solvavex.solitaire.ui;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.GameState;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.navigation.NavDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static String deal(SolitaireBoard board) {
        return board.getPiles().toString();
    }

    @Test
    public void firstRunGoesFromTutorialThroughBracketToBothBoardsDealtAlike() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(NavDef.Event.tutorial, activity.getNavigation().getStack().getLast());

        activity.findViewById(R.id.btnClose).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NavDef.Event.tourney_tree, activity.getNavigation().getStack().getLast());
        assertEquals(1, activity.getCurrentTourney().getCurrentRound());

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(NavDef.Event.game, activity.getNavigation().getStack().getLast());
        GameState start = (GameState) activity.onRetainCustomNonConfigurationInstance();
        assertEquals(deal(start.getPlayerBoard()), deal(start.getOpponentBoard()));

        activity.gameFragment.resumeGame();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        GameState later = (GameState) activity.onRetainCustomNonConfigurationInstance();
        assertNotEquals("the AI opponent plays", deal(start.getOpponentBoard()), deal(later.getOpponentBoard()));
        assertEquals(deal(start.getPlayerBoard()), deal(later.getPlayerBoard()));
    }
}
