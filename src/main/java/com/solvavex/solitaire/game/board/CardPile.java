package com.solvavex.solitaire.game.board;

import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;

/**
 * One tableau column: face-down cards under a face-up run. A run goes onto a face-up card one
 * rank higher and of the other colour; only a King-led run goes onto an empty pile.
 */
public class CardPile extends CardContainer {

    private final CardSet cards = new CardSet();

    @Override
    public Card peekTopCard() {
        return cards.getLast();
    }

    @Override
    public CardSet getAllCards() {
        return cards;
    }

    public CardSet getFaceUpCards() {
        CardSet set = new CardSet();
        for (Card card : cards)
            if (card.isFaceUp())
                set.add(card);
        return set;
    }

    public CardSet getFaceDownCards() {
        CardSet set = new CardSet();
        for (Card card : cards)
            if (!card.isFaceUp())
                set.add(card);
        return set;
    }

    @Override
    public boolean canAddCards(CardSet cardSet) {
        Card first = cardSet.getFirst();
        if (first == null)
            return false;
        Card top = peekTopCard();
        if (top == null)
            return first.getValue() == CardValue.KING;
        return top.isFaceUp() && top.getValue().intValue == first.getValue().intValue + 1 && top.isRed() != first.isRed();
    }

    /**
     * A face-up card and every card above it; nothing for a face-down or foreign card.
     */
    @Override
    public CardSet takeCards(Card card) {
        int index = cards.indexOf(card);
        if (index < 0 || !card.isFaceUp())
            return new CardSet();
        return takeCards(new CardSet(cards.subList(index, cards.size())));
    }

    /**
     * Turns a face-down top card face up; returns 1 when it did.
     */
    @Override
    public int onActionPerformed() {
        Card top = peekTopCard();
        if (top != null && !top.isFaceUp()) {
            top.setFaceUp(true);
            broadcastInvalidate();
            return 1;
        }
        return 0;
    }

    @Override
    public void onUndoAction(int result) {
        if (result == 1 && peekTopCard() != null) {
            peekTopCard().setFaceUp(false);
            broadcastInvalidate();
        }
    }
}
