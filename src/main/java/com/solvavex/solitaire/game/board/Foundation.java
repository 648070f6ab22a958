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
        return card != null && card.getSuit() == getSuit() && card.getValue().intValue == cards.size() + 1;
    }

    @Override
    public void addCards(CardSet cardSet, boolean forced) {
        CardSet added = new CardSet(cardSet);
        cards.addAll(added);
        for (Card card : added) {
            card.setFaceUp(true);
            card.setCardContainer(this);
            broadcastCardAdded(card);
        }
    }

    @Override
    public Card takeTopCard() {
        Card top = cards.getLast();
        if (top != null)
            takeCards(CardSet.withCard(top));
        return top;
    }

    @Override
    public CardSet takeCards(CardSet cardSet) {
        CardSet taken = new CardSet();
        for (Card card : cards)
            if (cardSet.contains(card))
                taken.add(card);
        cards.removeAll(taken);
        for (Card card : taken)
            broadcastCardRemoved(card);
        return taken;
    }
}
