/*
 * Tests HintHelper on the player board of a Game dealt with shuffle 1: which hint type wins as
 * cards are laid on a cleared board, and the timing and score rules for suggesting magic. Each
 * test gets a fresh game and helper, and the game is ended after.
 */
package com.solvavex.solitaire.game.helpers;

import android.os.SystemClock;

import com.solvavex.solitaire.game.Boards;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.Hint;
import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.models.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.solvavex.solitaire.game.Boards.lay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HintHelperTest {

    private final Game game = new Game();
    private SolitaireBoard board;
    private HintHelper hintHelper;

    @Before
    public void deal() {
        game.init(new Player("me"), new Player("AI"), new Shuffle(false, 1));
        game.setStart(SystemClock.elapsedRealtime());
        board = game.getPlayerBoard();
        hintHelper = new HintHelper(game);
    }

    @After
    public void end() {
        game.endGame();
    }

    private Hint.HintType hint() {
        return hintHelper.getHint().getHintType();
    }

    @Test
    public void hintGoesMagnetThenMoveThenDeckThenMagicThenNewGame() {
        // Starting from an empty board, each card laid brings a hint type that outranks the one
        // before: NEW_GAME without glow, then MAGIC, DECK, MOVE, and MAGNET with glow.
        Boards.clear(board);
        assertEquals(Hint.HintType.NEW_GAME, hint());
        assertFalse(hintHelper.getHint().isGlow());
        // A face-down card under 9H is the only thing left to reach, so magic is suggested.
        lay(board.getPiles().get(0), "5c 9H");
        assertEquals(Hint.HintType.MAGIC, hint());
        lay(board.getWorkingDeck().getFaceDownContainer(), "8c");
        assertEquals(Hint.HintType.DECK, hint());
        // KC is the only card on pile 1, so moving it to an empty pile changes nothing.
        lay(board.getPiles().get(1), "KC");
        assertEquals("a bare king to an empty pile is no hint", Hint.HintType.DECK, hint());
        lay(board.getPiles().get(2), "8S");
        Hint move = hintHelper.getHint();
        assertEquals(Hint.HintType.MOVE, move.getHintType());
        assertEquals("[8♠]", move.getCardSet().toString());
        assertSame(board.getPiles().get(0), move.getTargetContainer());
        // Locking pile 0 removes the only move, so the hint falls back to DECK.
        board.getPiles().get(0).setLocked(true);
        assertEquals("a locked pile takes no move", Hint.HintType.DECK, hint());
        board.getPiles().get(0).setLocked(false);
        lay(board.getPiles().get(3), "AH");
        assertEquals(Hint.HintType.MAGNET, hint());
        assertTrue(hintHelper.getHint().isGlow());
    }

    @Test
    public void magicIsSuggestedWhenTheOpponentLeadsAndNotTooOften() {
        // With 5 opponent base points no magic is suggested in the first 20 s; after 21 s of
        // looper time it is, a cooldown blocks the next call, and after another 21 s 4 points are
        // too few while 5 are enough.
        game.getOpponentBoard().getBoardTotalScore().basePoints = 5;
        assertFalse("not in the first 20 s", hintHelper.shouldIndicateMagic());
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(hintHelper.shouldIndicateMagic());
        assertFalse("cooldown", hintHelper.shouldIndicateMagic());
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        game.getOpponentBoard().getBoardTotalScore().basePoints = 4;
        assertFalse("lead too small", hintHelper.shouldIndicateMagic());
        game.getOpponentBoard().getBoardTotalScore().basePoints = 5;
        assertTrue(hintHelper.shouldIndicateMagic());
    }
}
