/*
 * Checks scoring on two boards that share one ScoreHelper. Each card dragged onto a foundation
 * scores one point, and the board that first brings a foundation to a given depth gets one bonus
 * point. Completing all four foundations adds a 50-point win bonus and posts a single win state.
 * Undoing the winning move takes back that card's points and the win bonus. Moves within the
 * tableau score nothing.
 */
package com.solvavex.solitaire.game.helpers;

import com.solvavex.solitaire.game.Boards;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.solvavex.solitaire.game.Boards.drag;
import static com.solvavex.solitaire.game.Boards.find;
import static com.solvavex.solitaire.game.Boards.lay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScoreHelperTest {

    /**
     * Records events posted during the test so they can be looked up by type and sender;
     * stopEvents ends the recording after each test so later tests start with none.
     */
    private final Boards.Events events = new Boards.Events();

    @After
    public void stopEvents() {
        events.stop();
    }

    @Test
    public void foundationCardsScoreWithBonusForFirstAndFiftyForTheWin() {
        SolitaireBoard me = new SolitaireBoard(new Player("me"));
        SolitaireBoard ai = new SolitaireBoard(new Player("AI"));
        ScoreHelper scoreHelper = new ScoreHelper(me, ai);
        me.setScoreHelper(scoreHelper);
        ai.setScoreHelper(scoreHelper);
        // Three suits are laid directly onto the foundations, so dragging the spade run is enough
        // to win. Laying scores nothing: at the end, the 13 points are exactly the 13 dragged
        // spades.
        lay(me.getFoundations().get(0), "AH 2H 3H 4H 5H 6H 7H 8H 9H TH JH QH KH");
        lay(me.getFoundations().get(2), "AD 2D 3D 4D 5D 6D 7D 8D 9D TD JD QD KD");
        lay(me.getFoundations().get(3), "AC 2C 3C 4C 5C 6C 7C 8C 9C TC JC QC KC");
        lay(me.getPiles().get(0), "KS QS JS TS 9S 8S 7S 6S 5S 4S 3S 2S AS");
        lay(ai.getPiles().get(0), "3S 2S");
        lay(ai.getPiles().get(1), "AS");
        lay(ai.getPiles().get(2), "7D");
        lay(ai.getPiles().get(3), "8C");

        // The AI reaches depth one first, so it scores 1 + 1. My ace then only levels and scores
        // 1. My 2S puts me ahead again, so it scores 1 + 1.
        assertTrue(drag(ai, find(ai, "AS"), ai.getFoundations().get(1)));
        assertEquals("first to the ace: 1 + 1", 2, ai.getBoardTotalPoints());
        assertTrue(drag(me, find(me, "AS"), me.getFoundations().get(1)));
        assertEquals("second: 1", 1, me.getBoardTotalPoints());
        assertTrue(drag(me, find(me, "2S"), me.getFoundations().get(1)));
        assertEquals("ahead again: 1 + 1", 3, me.getBoardTotalPoints());
        assertTrue(drag(ai, find(ai, "2S"), ai.getFoundations().get(1)));
        assertEquals("level: 1", 3, ai.getBoardTotalPoints());
        // 7D goes onto 8C in the tableau, so the AI stays at 3.
        assertTrue(drag(ai, find(ai, "7D"), ai.getPiles().get(3)));
        assertEquals("a tableau move scores nothing", 3, ai.getBoardTotalPoints());

        for (String code : "3S 4S 5S 6S 7S 8S 9S TS JS QS".split(" "))
            assertTrue(drag(me, find(me, code), me.getFoundations().get(1)));
        // No state change may be posted before the last card, so the win is only detected when the
        // 52nd card lands.
        assertTrue(events.of(GameStateChangedEvent.class, null).isEmpty());
        assertTrue(drag(me, find(me, "KS"), me.getFoundations().get(1)));
        // 13 points for the spades, plus 12 first bonuses (every spade but the ace, where the AI
        // was first), plus 50 for the win, gives 75. The king alone added 1 + 1 + 50 = 52.
        GameResult score = me.getBoardScore();
        assertEquals(13, score.getPoints());
        assertEquals(12, score.getFirstBonus());
        assertEquals(50, score.getWinBonus());
        assertEquals(75, score.getTotalPoints());
        List<GameStateChangedEvent> states = events.of(GameStateChangedEvent.class, me);
        assertEquals(1, states.size());
        assertEquals(GameStateChangedEvent.GameState.STATE_WIN, states.get(0).state);
        List<ScoreChangedEvent> scores = events.of(ScoreChangedEvent.class, me);
        assertEquals(75, scores.get(scores.size() - 1).score);
        assertEquals(52, scores.get(scores.size() - 1).addedScore);

        // Undoing the king removes its 52: 75 - 52 = 23, and the win bonus goes back to 0.
        me.performUndoAnimated(null);
        assertEquals(23, me.getBoardTotalPoints());
        assertEquals(0, me.getBoardScore().getWinBonus());
    }
}
