package com.solvavex.solitaire.game.cards;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * An ordered list of cards, bottom first. getFirst and getLast return null when empty.
 */
public class CardSet extends LinkedList<Card> {

    public CardSet() {
    }

    public CardSet(Collection<Card> cards) {
        super(cards);
    }

    /**
     * A set holding the card, or an empty set for null.
     */
    public static CardSet withCard(Card card) {
        CardSet set = new CardSet();
        if (card != null)
            set.add(card);
        return set;
    }

    @Override
    public Card getFirst() {
        return isEmpty() ? null : super.getFirst();
    }

    @Override
    public Card getLast() {
        return isEmpty() ? null : super.getLast();
    }

    /**
     * The only card, or null when the set is empty or holds more than one card.
     */
    public Card single() {
        return size() == 1 ? getFirst() : null;
    }

    public void reverse() {
        Collections.reverse(this);
    }

    public void setCardsLocked(boolean locked) {
        for (Card card : this)
            card.setLocked(locked);
    }
}
