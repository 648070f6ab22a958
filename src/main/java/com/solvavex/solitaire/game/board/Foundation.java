/*
 * Foundation for the suit at its fixed index in CardSuit order. canAddCards lets in only a single
 * card of that suit whose rank follows the current count, and addCards turns cards face up before
 * the base container stores them.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardSuit;

/**
 * One foundation. Index i takes the suit CardSuit.values()[i], one card at a time, Ace up to King.
 */
public class Foundation extends CardContainer {

    private final CardSet cards = new CardSet();
    private final int foundationIndex;

    public Foundation(int foundationIndex) {
        this.foundationIndex = foundationIndex;
    }

    public int getFoundationIndex() {
        return foundationIndex;
    }

    public CardSuit getSuit() {
        // The index must be 0 to 3, or this throws ArrayIndexOutOfBoundsException.
        return CardSuit.values()[foundationIndex];
    }

    @Override
    public Card peekTopCard() {
        return cards.getLast();
    }

    @Override
    public CardSet getAllCards() {
        return cards;
    }

    @Override
    public boolean canAddCards(CardSet cardSet) {
        Card card = cardSet.single();
        // The card count gives the next rank. An empty foundation takes intValue 1 (Ace), and one
        // holding 3 cards wants a Four. A set of two or more cards fails through single().
        return card != null && card.getSuit() == getSuit() && card.getValue().intValue == cards.size() + 1;
    }

    @Override
    public void addCards(CardSet cardSet, boolean forced) {
        // The magic move brings in a face-down tableau card, so this is what shows it.
        for (Card card : cardSet)
            card.setFaceUp(true);
        super.addCards(cardSet, forced);
    }
}
