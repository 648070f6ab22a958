package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;

/**
 * Holds the cards of an action while they travel (drag, animation). The cards keep their own
 * container, so card.getCardContainer() still names the origin.
 */
public class TransferContainer extends BasicContainer {

    public TransferContainer(CardSet cards) {
        super(cards);
    }

    @Override
    public void addCards(CardSet cardSet, boolean forced) {
        for (Card card : cardSet)
            broadcastCardAdded(card);
        getAllCards().addAll(cardSet);
    }
}
