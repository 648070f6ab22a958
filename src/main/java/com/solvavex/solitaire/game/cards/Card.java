/*
 * Fixed rank and suit, plus mutable state that the board code reads. The face-up flag drives pile
 * and magic rules, the lock flag makes the magnet skip a card, and the container link gives a
 * card's current place.
 */
package com.solvavex.solitaire.game.cards;

import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.enums.CardSuit;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.ui.views.PlayingCardView;

/**
 * One playing card: rank, suit, face-up flag, the container holding it, its view and a lock flag
 * used while it is dragged or animated.
 */
public class Card {

    private final CardValue value;
    private final CardSuit suit;
    private boolean faceUp;
    private boolean locked;
    /**
     * SolitaireBoard.findFittingContainer reads this so it does not offer the card's own pile as a
     * target.
     */
    private CardContainer cardContainer;
    private PlayingCardView cardView;

    public Card(CardValue value, CardSuit suit) {
        this.value = value;
        this.suit = suit;
    }

    /**
     * A copy without container, view or lock.
     */
    public Card(Card card) {
        this(card.value, card.suit);
        this.faceUp = card.faceUp;
    }

    public CardValue getValue() {
        return value;
    }

    public CardSuit getSuit() {
        return suit;
    }

    public boolean isRed() {
        // Colour comes from the suit's flag. CardPile needs top.isRed() != first.isRed() to stack
        // a card.
        return suit.red;
    }

    public boolean isFaceUp() {
        return faceUp;
    }

    public void setFaceUp(boolean faceUp) {
        this.faceUp = faceUp;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        // applyMagnet skips a top card while this is true.
        this.locked = locked;
    }

    public CardContainer getCardContainer() {
        return cardContainer;
    }

    public void setCardContainer(CardContainer cardContainer) {
        this.cardContainer = cardContainer;
    }

    public PlayingCardView getCardView() {
        return cardView;
    }

    public void setCardView(PlayingCardView cardView) {
        this.cardView = cardView;
    }

    @Override
    public String toString() {
        // A face-down Queen of Spades prints as Q, the spade symbol and a trailing *. Face-up
        // cards get no mark.
        return value.label + suit.symbol + (faceUp ? "" : "*");
    }
}
