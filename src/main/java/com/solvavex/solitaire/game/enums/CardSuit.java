package com.solvavex.solitaire.game.enums;

/**
 * Card suit. The order is the foundation order (index 0..3), the same on both boards.
 */
public enum CardSuit {
    HEARTS("\u2665", true), SPADES("\u2660", false), DIAMONDS("\u2666", true), CLUBS("\u2663", false);

    public final String symbol;
    public final boolean red;

    CardSuit(String symbol, boolean red) {
        this.symbol = symbol;
        this.red = red;
    }
}
