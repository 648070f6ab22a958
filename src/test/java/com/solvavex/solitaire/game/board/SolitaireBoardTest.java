package com.solvavex.solitaire.game.board;

import com.solvavex.solitaire.game.Boards;
import com.solvavex.solitaire.game.CardContainer;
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

import static com.solvavex.solitaire.game.Boards.drag;
import static com.solvavex.solitaire.game.Boards.find;
import static com.solvavex.solitaire.game.Boards.lay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SolitaireBoardTest {

    private final Boards.Events events = new Boards.Events();
    private final SolitaireBoard board = new SolitaireBoard(new Player("me"));

    @After
    public void stopEvents() {
        events.stop();
    }

    private CardPile pile(int i) {
        return board.getPiles().get(i);
    }

    private Foundation foundation(int i) {
        return board.getFoundations().get(i);
    }

    @Test
    public void tableauAndFoundationTakeOnlyWhatTheRulesAllow() {
        lay(pile(0), "8H");
        lay(pile(1), "5c 7S");
        lay(pile(3), "2d KD");
        lay(pile(4), "7H");
        lay(pile(5), "Qc");
        lay(pile(6), "6S");
        lay(board.getWorkingDeck().getFaceUpContainer(), "AH");
        lay(board.getWorkingDeck().getFaceDownContainer(), "3H 2H");

        assertFalse("same colour", drag(board, find(board, "7H"), pile(0)));
        assertEquals("7H goes back", "CardPile[7♥]", pile(4).toString());
        assertFalse("not one lower", drag(board, find(board, "6S"), pile(0)));
        assertTrue(drag(board, find(board, "7S"), pile(0)));
        assertEquals("CardPile[8♥, 7♠]", pile(0).toString());
        assertEquals("the card beneath turns up", "CardPile[5♣]", pile(1).toString());
        assertFalse("onto a face-down card", drag(board, find(board, "6S"), pile(5)));
        assertTrue("a face-down card can't be taken", pile(5).takeCards(find(board, "Qc")).isEmpty());
        assertFalse("only a king to an empty pile", drag(board, find(board, "8H"), pile(2)));
        assertEquals("the run goes back", "CardPile[8♥, 7♠]", pile(0).toString());
        assertTrue(drag(board, find(board, "KD"), pile(2)));
        assertEquals("CardPile[2♦]", pile(3).toString());

        assertFalse("ace to its own suit only", drag(board, find(board, "AH"), foundation(1)));
        assertFalse("from the ace up", drag(board, find(board, "6S"), foundation(1)));
        assertTrue(drag(board, find(board, "AH"), foundation(0)));
        assertTrue(board.getWorkingDeck().turnCard(true));
        assertEquals("DeckContainer[2♥]", board.getWorkingDeck().getFaceUpContainer().toString());
        assertFalse("one card at a time", foundation(0).canAddCards(pile(0).getAllCards()));
        assertTrue(drag(board, find(board, "2H"), foundation(0)));
        assertFalse("no gap", drag(board, find(board, "7H"), foundation(0)));
        assertEquals("Foundation[A♥, 2♥]", foundation(0).toString());
    }

    @Test
    public void deckTurnsOneCardAndRecyclesTheWasteInTheSameOrder() {
        Deck deck = new Deck();
        deck.shuffle(7);
        board.initBoard(deck);
        WorkingDeck workingDeck = board.getWorkingDeck();
        List<String> firstPass = new ArrayList<String>();
        while (workingDeck.turnCard(true))
            firstPass.add(workingDeck.getFaceUpContainer().peekTopCard().toString());
        assertEquals(24, firstPass.size());
        assertEquals("the empty stock took the waste back", 24, workingDeck.getFaceDownContainer().getAllCards().size());
        assertTrue(workingDeck.getFaceUpContainer().isEmpty());
        assertEquals(1, workingDeck.getPasses());
        assertEquals(1, events.of(DeckResetEvent.class).get(0).passes);

        List<String> secondPass = new ArrayList<String>();
        while (workingDeck.turnCard(true))
            secondPass.add(workingDeck.getFaceUpContainer().peekTopCard().toString());
        assertEquals(firstPass, secondPass);
        assertEquals(2, workingDeck.getPasses());

        board.performUndoAnimated(null);
        assertEquals("undo of a recycle", 1, workingDeck.getPasses());
        assertEquals(24, workingDeck.getFaceUpContainer().getAllCards().size());
        board.performUndoAnimated(null);
        assertEquals(firstPass.get(22), workingDeck.getFaceUpContainer().peekTopCard().toString());
        assertTrue(workingDeck.getFaceDownContainer().peekTopCard().toString().endsWith("*"));
    }

    @Test
    public void magnetSendsFittingCardsUpAndMagicTakesAFaceDownCard() {
        SolitaireBoard opponent = new SolitaireBoard(new Player("AI"));
        ScoreHelper scoreHelper = new ScoreHelper(board, opponent);
        board.setScoreHelper(scoreHelper);
        lay(pile(0), "AS");
        lay(pile(1), "9h 2S");
        lay(pile(2), "4c Ad 5H");
        lay(board.getWorkingDeck().getFaceDownContainer(), "3S");

        board.setMagnetActive(true);
        assertEquals("Foundation[A♠, 2♠]", foundation(1).toString());
        assertEquals("CardPile[9♥]", pile(1).toString());
        List<LockBoardEvent> locks = events.of(LockBoardEvent.class);
        assertEquals(2, locks.size());
        assertTrue(locks.get(0).lock);
        assertFalse(locks.get(1).lock);

        board.getWorkingDeck().turnCard(true);
        assertEquals("a turned card goes up too", "Foundation[A♠, 2♠, 3♠]", foundation(1).toString());
        assertEquals(6, board.getBoardTotalPoints());
        board.performUndoAnimated(null);
        board.performUndoAnimated(null);
        assertEquals("magnet moves undo one by one", "DeckContainer[3♠*]", board.getWorkingDeck().getFaceDownContainer().toString());

        board.setMagnetActive(false);
        assertTrue(board.canUseMagic());
        board.performMagicAnimated(null);
        assertEquals("Foundation[A♦]", foundation(2).toString());
        assertEquals("CardPile[4♣*, 5♥]", pile(2).toString());
        assertEquals("scored as a foundation card", 6, board.getBoardTotalPoints());
        assertFalse("magic can't be undone", board.canUndo());
        assertFalse(board.canUseMagic());
    }
}
