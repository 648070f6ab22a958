package com.solvavex.solitaire.game.board;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.BasicContainer;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.DeckEmptyEvent;
import com.solvavex.solitaire.game.events.DeckResetEvent;

/**
 * Stock (face down) and waste (face up). A turn moves DRAW_COUNT card(s) from the stock to the
 * waste; with the stock empty it turns the waste back over (a new pass). Only the waste top plays.
 */
public class WorkingDeck {

    public static final int DRAW_COUNT = 1;

    private final SolitaireBoard board;
    private final DeckContainer faceDown = new DeckContainer(false);
    private final DeckContainer faceUp = new DeckContainer(true);
    private int passes = 0;

    public WorkingDeck(SolitaireBoard board) {
        this.board = board;
    }

    public CardContainer getFaceUpContainer() {
        return faceUp;
    }

    public CardContainer getFaceDownContainer() {
        return faceDown;
    }

    /**
     * The playable waste card, as a set of 0 or 1 card.
     */
    public CardSet getTopVisibleCard() {
        return CardSet.withCard(faceUp.peekTopCard());
    }

    /**
     * Turns the next card, or recycles the waste into the stock when the stock is empty. A user
     * turn goes through the board (history, animation, magnet); an AI turn changes the cards at
     * once. Returns false exactly when no card came from the stock.
     */
    public boolean turnCard(boolean userAction) {
        PlayerAction action;
        boolean turned = !faceDown.isEmpty();
        if (turned) {
            action = PlayerAction.getFlip(faceDown, faceUp, faceDown.takeTopCards(DRAW_COUNT));
        } else if (!faceUp.isEmpty()) {
            // reversed, so the first card turned in the last pass comes first again
            CardSet cards = faceUp.takeAll();
            cards.reverse();
            action = PlayerAction.getFlip(faceUp, faceDown, cards);
        } else {
            return false;
        }
        if (userAction)
            board.performActionAnimated(action, null);
        else
            action.performAction();
        if (!turned) {
            passes++;
            GlobalEventBus.get().post(new DeckResetEvent(this, passes));
        }
        return turned;
    }

    public int getPasses() {
        return passes;
    }

    void setPasses(int passes) {
        this.passes = passes;
    }

    public boolean isEmpty() {
        return faceDown.isEmpty() && faceUp.isEmpty();
    }

    /**
     * Stock or waste: sets the cards' face as they come in and reports an empty deck.
     */
    private class DeckContainer extends BasicContainer {

        private final boolean up;

        DeckContainer(boolean up) {
            this.up = up;
        }

        @Override
        public void addCards(CardSet cardSet, boolean forced) {
            for (Card card : cardSet)
                card.setFaceUp(up);
            super.addCards(cardSet, forced);
        }

        @Override
        protected void broadcastContainerEmpty() {
            if (WorkingDeck.this.isEmpty())
                GlobalEventBus.get().post(new DeckEmptyEvent(WorkingDeck.this));
        }
    }
}
