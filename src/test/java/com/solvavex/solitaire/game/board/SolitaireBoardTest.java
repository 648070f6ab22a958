/*
 * Tests SolitaireBoard rules on boards laid by hand with Boards.lay and moved with Boards.drag, as
 * a player's drop would be. Each test gets a fresh board and bus recorder, and the recorder is
 * stopped after. Covered are tableau and foundation rules, stock turning and recycling with undo,
 * and the magnet and magic helpers with their scoring.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.solitaire.game.Boards;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.game.events.DeckResetEvent;
import com.solvavex.solitaire.game.events.LockBoardEvent;
import com.solvavex.solitaire.game.helpers.ScoreHelper;
import com.solvavex.solitaire.models.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.solvavex.solitaire.game.Boards.lay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SolitaireBoardTest {

    private final Boards.Events events = new Boards.Events();
    /**
     * The board is never dealt here except in the deck test, so the other tests see only the cards
     * they lay.
     */
    private final SolitaireBoard board = new SolitaireBoard(new Player("me"));

    @After
    public void stopEvents() {
        events.stop();
    }

    /**
     * Finds the card by code whatever its face and drops it on the pile at that index; the result
     * is whether the drop was taken.
     */
    private boolean drag(String card, int pile) {
        return Boards.drag(board, Boards.find(board, card), board.getPiles().get(pile));
    }

    private boolean up(String card, int foundation) {
        return Boards.drag(board, Boards.find(board, card), board.getFoundations().get(foundation));
    }

    private String pile(int i) {
        return board.getPiles().get(i).getAllCards().toString();
    }

    @Test
    public void tableauAndFoundationsTakeOnlyWhatTheRulesAllow() {
        // Lower-case suits are face down: pile 2 stays empty, 5c lies under 7S, the waste holds AH
        // and the stock has 2H on top of 3H.
        lay(board.getPiles().get(0), "8H");
        lay(board.getPiles().get(1), "5c 7S");
        lay(board.getPiles().get(3), "2d KD");
        lay(board.getPiles().get(4), "7H");
        lay(board.getPiles().get(5), "Qc");
        lay(board.getPiles().get(6), "6S");
        lay(board.getWorkingDeck().getFaceUpContainer(), "AH");
        lay(board.getWorkingDeck().getFaceDownContainer(), "3H 2H");

        // A refused drop puts the card back, as pile 4 shows.
        assertFalse("same colour", drag("7H", 0));
        assertEquals("and back", "[7♥]", pile(4));
        assertFalse("not one lower", drag("6S", 0));
        assertTrue(drag("7S", 0));
        assertEquals("[8♥, 7♠]", pile(0));
        assertEquals("the card beneath turns up", "[5♣]", pile(1));
        // Pile 5 holds only the face-down Qc.
        assertFalse("onto a face-down card", drag("6S", 5));
        // 8H is pile 0's bottom card, so the run with 7S is dragged and refused together.
        assertFalse("only a king to an empty pile", drag("8H", 2));
        assertEquals("the run goes back", "[8♥, 7♠]", pile(0));
        assertTrue(drag("KD", 2));

        assertFalse("own suit only", up("AH", 1));
        assertFalse("from the ace up", up("6S", 1));
        assertTrue(up("AH", 0));
        // Turning moves 2H from the stock top to the waste, from where it can go up.
        assertTrue(board.getWorkingDeck().turnCard(true));
        assertTrue(up("2H", 0));
        assertFalse("no gap", up("7H", 0));
        assertEquals("[A♥, 2♥]", board.getFoundations().get(0).getAllCards().toString());
    }

    @Test
    public void deckTurnsOneCardAndRecyclesTheWasteInTheSameOrder() {
        Deck deck = new Deck();
        // Shuffle 7 leaves 24 stock cards; the call that ends each loop with false leaves the
        // waste recycled, as the pass count, DeckResetEvent passes and the 24-card stock after
        // each loop show.
        deck.shuffle(7);
        board.initBoard(deck);
        WorkingDeck workingDeck = board.getWorkingDeck();
        List<List<String>> passes = new ArrayList<List<String>>();
        for (int pass = 1; pass <= 2; pass++) {
            List<String> turned = new ArrayList<String>();
            while (workingDeck.turnCard(true))
                turned.add(workingDeck.getFaceUpContainer().peekTopCard().toString());
            passes.add(turned);
            assertEquals(pass, workingDeck.getPasses());
            assertEquals(pass, events.of(DeckResetEvent.class, workingDeck).get(pass - 1).passes);
            assertEquals(24, workingDeck.getFaceDownContainer().getAllCards().size());
        }
        assertEquals(24, passes.get(0).size());
        // Both passes turn the same sequence, so recycling keeps the order.
        assertEquals(passes.get(0), passes.get(1));

        // The first undo reverts the second recycle, 2 passes back to 1; the next reverts the last
        // turn, leaving the 23rd turned card on the waste and the 24th face down on the stock.
        board.performUndoAnimated(null);
        assertEquals("undo of a recycle", 1, workingDeck.getPasses());
        board.performUndoAnimated(null);
        assertEquals(passes.get(0).get(22), workingDeck.getFaceUpContainer().peekTopCard().toString());
        assertTrue(workingDeck.getFaceDownContainer().peekTopCard().toString().endsWith("*"));
    }

    @Test
    public void magnetSendsFittingCardsUpAndMagicTakesAFaceDownCard() {
        // A score helper is set so foundation cards earn points; the opponent board is a fresh
        // one.
        board.setScoreHelper(new ScoreHelper(board, new SolitaireBoard(new Player("AI"))));
        // Pile 1 has 2S over a face-down 9h, and pile 2 holds a face-down 4c and Ad under 5H.
        lay(board.getPiles().get(0), "AS");
        lay(board.getPiles().get(1), "9h 2S");
        lay(board.getPiles().get(2), "4c Ad 5H");
        lay(board.getWorkingDeck().getFaceDownContainer(), "3S");

        // Turning the magnet on sends AS and 2S up at once, inside one lock and one unlock, and
        // turns 9h up.
        board.setMagnetActive(true);
        assertEquals("[A♠, 2♠]", board.getFoundations().get(1).getAllCards().toString());
        assertEquals("[9♥]", pile(1));
        List<LockBoardEvent> locks = events.of(LockBoardEvent.class, board);
        assertEquals(2, locks.size());
        assertTrue(locks.get(0).lock);
        assertFalse(locks.get(1).lock);
        board.getWorkingDeck().turnCard(true);
        assertEquals("a turned card goes up too", 3, board.getFoundations().get(1).getAllCards().size());
        // Two undos take 3S back from the foundation to the waste and then face down to the stock,
        // while the two magnet cards stay up for 4 points.
        board.performUndoAnimated(null);
        board.performUndoAnimated(null);
        assertEquals("magnet moves undo one by one", "[3♠*]", board.getWorkingDeck().getFaceDownContainer().getAllCards().toString());
        assertEquals(4, board.getBoardTotalPoints());

        // With the magnet off, magic lifts the face-down Ad out from under 5H; points go from 4 to
        // 6, and afterwards canUndo is false.
        board.setMagnetActive(false);
        assertTrue(board.canUseMagic());
        board.performMagicAnimated(null);
        assertEquals("[A♦]", board.getFoundations().get(2).getAllCards().toString());
        assertEquals("[4♣*, 5♥]", pile(2));
        assertEquals("scored as a foundation card", 6, board.getBoardTotalPoints());
        assertFalse("magic can't be undone", board.canUndo());
    }
}
