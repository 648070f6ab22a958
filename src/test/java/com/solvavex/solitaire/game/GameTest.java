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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private final List<Game> games = new ArrayList<Game>();

    private Game deal(int shuffleId) {
        Player ai = new Player("AI");
        ai.setLevel(17);
        Game game = new Game();
        game.init(new Player("me"), ai, new Shuffle(false, shuffleId));
        game.setStart(SystemClock.elapsedRealtime());
        games.add(game);
        return game;
    }

    @After
    public void endGames() {
        for (Game game : games)
            game.endGame();
    }

    @Test
    public void oneShuffleIdDealsBothBoardsAlike() {
        Game game = deal(383);
        SolitaireBoard me = game.getPlayerBoard();
        assertEquals(snapshot(me), snapshot(game.getOpponentBoard()));
        assertNotSame(me.getPiles().get(0).peekTopCard(), game.getOpponentBoard().getPiles().get(0).peekTopCard());

        Set<String> cards = new HashSet<String>();
        for (int i = 0; i < 7; i++) {
            CardPile pile = me.getPiles().get(i);
            assertEquals(i + 1, pile.getAllCards().size());
            assertEquals(1, pile.getFaceUpCards().size());
            assertTrue(pile.peekTopCard().isFaceUp());
            for (Card card : pile.getAllCards())
                cards.add(card.toString().replace("*", ""));
        }
        for (Card card : me.getWorkingDeck().getFaceDownContainer().getAllCards())
            assertTrue(cards.add(card.toString().replace("*", "")));
        assertEquals(52, cards.size());
        assertEquals(24, me.getWorkingDeck().getFaceDownContainer().getAllCards().size());
        assertTrue(me.getWorkingDeck().getFaceUpContainer().isEmpty());

        assertEquals(snapshot(me), snapshot(deal(383).getOpponentBoard()));
        assertNotEquals(snapshot(me), snapshot(deal(384).getPlayerBoard()));
    }

    /** One move as a tap on a card would make it: a whole run or a top card to where it fits. */
    private static boolean tapMove(SolitaireBoard board) {
        List<Card> candidates = new ArrayList<Card>();
        candidates.add(board.getWorkingDeck().getFaceUpContainer().peekTopCard());
        for (CardPile pile : board.getPiles()) {
            candidates.add(pile.peekTopCard());
            candidates.add(pile.getFaceUpCards().getFirst());
        }
        for (Card card : candidates) {
            if (card == null)
                continue;
            CardPile pile = card.getCardContainer() instanceof CardPile ? (CardPile) card.getCardContainer() : null;
            CardSet run = pile != null ? new CardSet(pile.getAllCards().subList(pile.getAllCards().indexOf(card), pile.getAllCards().size())) : CardSet.withCard(card);
            CardContainer target = board.findFittingContainer(run);
            boolean pointless = pile != null && target != null && target.isEmpty() && pile.getFaceDownCards().isEmpty() && pile.getAllCards().getFirst() == card;
            if (target != null && !pointless && Boards.drag(board, card, target))
                return true;
        }
        return false;
    }

    @Test
    public void everyPlayerMoveUndoesBackToTheDeal() {
        Game game = deal(383);
        SolitaireBoard board = game.getPlayerBoard();
        String start = snapshot(board);
        int moves = 0, maxPoints = 0, maxPasses = 0;
        for (int step = 0; step < 200; step++) {
            if (tapMove(board))
                moves++;
            else
                board.getWorkingDeck().turnCard(true);
            maxPoints = Math.max(maxPoints, board.getBoardTotalPoints());
            maxPasses = Math.max(maxPasses, board.getWorkingDeck().getPasses());
        }
        assertTrue("moves " + moves, moves >= 5);
        assertTrue("foundation cards scored", maxPoints >= 2);
        assertTrue("waste recycled", maxPasses >= 1);
        assertNotEquals(start, snapshot(board));

        while (board.canUndo())
            board.performUndoAnimated(null);
        assertEquals(start, snapshot(board));
        assertEquals(0, board.getBoardTotalPoints());
        assertEquals(0, board.getWorkingDeck().getPasses());
        assertEquals(start, snapshot(game.getOpponentBoard()));
        assertFalse(board.canUndo());
    }
}
