/*
 * Deals games through Game.init with fixed shuffle ids and checks the boards' layout and undo.
 * Each test deals through deal(), which keeps every Game in games so endGames can end them all,
 * and the Boards.Events field gives each test instance a fresh bus that is stopped first in
 * endGames. The first test compares snapshots of player and opponent boards and counts the dealt
 * cards. The second plays taps and stock turns for 200 steps, then undoes everything and expects
 * the deal back on both boards.
 */
package com.solvavex.solitaire.game;

import android.os.SystemClock;

import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.models.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.solvavex.solitaire.game.Boards.snapshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Built with the test instance, before any deal, so the fresh bus is in place when the games
     * start.
     */
    private final Boards.Events events = new Boards.Events();
    private final List<Game> games = new ArrayList<Game>();

    /**
     * Each call builds a new Game with the same two players and returns one of its boards; the
     * Game is kept so tests can reach its other board through games.get(i).
     */
    private SolitaireBoard deal(int shuffleId, boolean opponent) {
        Game game = new Game();
        game.init(new Player("me"), new Player("AI"), new Shuffle(false, shuffleId));
        game.setStart(SystemClock.elapsedRealtime());
        games.add(game);
        return opponent ? game.getOpponentBoard() : game.getPlayerBoard();
    }

    @After
    public void endGames() {
        // Recording stops before the games end, so anything posted while they end is not recorded.
        events.stop();
        for (Game game : games)
            game.endGame();
    }

    @Test
    public void oneShuffleIdDealsBothBoardsAlike() {
        SolitaireBoard board = deal(383, false);
        // Both boards of one game hold the same deal, a second game with id 383 deals it again,
        // and id 384 deals something else.
        assertEquals(snapshot(board), snapshot(games.get(0).getOpponentBoard()));
        assertEquals(snapshot(board), snapshot(deal(383, true)));
        assertNotEquals(snapshot(board), snapshot(deal(384, false)));

        // The face-down marker is stripped so each card counts once whatever its face; 52 distinct
        // names means a full deck with no duplicates.
        Set<String> cards = new HashSet<String>();
        for (CardContainer container : Boards.containers(board))
            for (Card card : container.getAllCards())
                cards.add(card.toString().replace("*", ""));
        assertEquals(52, cards.size());
        // Pile i holds i + 1 cards with only its top face up, e.g. pile 6 holds 7; the 28 pile
        // cards leave 24 in the stock.
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, board.getPiles().get(i).getAllCards().size());
            assertEquals(1, board.getPiles().get(i).getFaceUpCards().size());
            assertTrue(board.getPiles().get(i).peekTopCard().isFaceUp());
        }
        assertEquals(24, board.getWorkingDeck().getFaceDownContainer().getAllCards().size());
    }

    /** A tap as GameFragment takes it: a run or a top card to where it fits, no bare king to an empty pile. */
    private static boolean tapMove(SolitaireBoard board) {
        // Candidates in order: the waste top, then for each pile its top card and the bottom card
        // of its face-up run; null entries are skipped below.
        List<Card> taps = new ArrayList<Card>();
        taps.add(board.getWorkingDeck().getFaceUpContainer().peekTopCard());
        for (CardPile pile : board.getPiles()) {
            taps.add(pile.peekTopCard());
            taps.add(pile.getFaceUpCards().getFirst());
        }
        for (Card card : taps) {
            if (card == null)
                continue;
            CardSet all = card.getCardContainer().getAllCards();
            // The card plus every card above it in its container is the set to place, e.g. a
            // three-card run when the tapped card is the bottom of the face-up run.
            CardContainer target = board.findFittingContainer(new CardSet(all.subList(all.indexOf(card), all.size())));
            // When the card is the first in its container, moving it to an empty pile only moves a
            // whole pile to another empty pile, so it is not taken as a move.
            boolean bareKing = target != null && target.isEmpty() && all.getFirst() == card;
            // drag can still refuse the drop; the next candidate is then tried.
            if (target != null && !bareKing && Boards.drag(board, card, target))
                return true;
        }
        return false;
    }

    @Test
    public void everyPlayerMoveUndoesBackToTheDeal() {
        SolitaireBoard board = deal(383, false);
        String start = snapshot(board);
        int moves = 0, maxPoints = 0;
        // Each step makes one tap move or, when none fits, turns a stock card; the asserts below
        // require that the stock was passed through at least once.
        for (int step = 0; step < 200; step++) {
            if (tapMove(board))
                moves++;
            else
                board.getWorkingDeck().turnCard(true);
            // Points are sampled every step because undo later returns them to 0.
            maxPoints = Math.max(maxPoints, board.getBoardTotalPoints());
        }
        assertTrue("moves " + moves, moves >= 5);
        assertTrue("foundation cards scored", maxPoints >= 2);
        assertTrue("waste recycled", board.getWorkingDeck().getPasses() >= 1);

        // Undo runs until the history is empty; the opponent board, never touched, must still
        // match the deal.
        while (board.canUndo())
            board.performUndoAnimated(null);
        assertEquals(start, snapshot(board));
        assertEquals(0, board.getBoardTotalPoints());
        assertEquals(0, board.getWorkingDeck().getPasses());
        assertEquals(start, snapshot(games.get(0).getOpponentBoard()));
    }
}
