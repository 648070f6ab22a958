/*
 * An immutable record of one hint: its kind, the cards it concerns, the container they should go
 * to, and whether they should glow. The constructor sets every value once, and the getters only
 * read them back.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.cards.CardSet;

public class Hint {

    public enum HintType {
        MAGNET, MOVE, DECK, MAGIC, NEW_GAME
    }

    private final HintType hintType;
    private final CardSet cardSet;
    private final CardContainer targetContainer;
    private final boolean glow;

    public Hint(HintType hintType, CardSet cardSet, CardContainer targetContainer, boolean glow) {
        this.hintType = hintType;
        this.cardSet = cardSet;
        this.targetContainer = targetContainer;
        this.glow = glow;
    }

    public HintType getHintType() {
        return hintType;
    }

    public CardSet getCardSet() {
        return cardSet;
    }

    public CardContainer getTargetContainer() {
        return targetContainer;
    }

    public boolean isGlow() {
        return glow;
    }
}
