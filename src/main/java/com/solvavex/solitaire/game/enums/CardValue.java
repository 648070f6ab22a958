/*
 * Ranks are compared through intValue. A pile takes a card one lower, and a foundation holding n
 * cards takes n + 1.
 */
package com.solvavex.solitaire.game.enums;

/**
 * Card rank, ACE (1) to KING (13).
 */
public enum CardValue {
    ACE(1, "A"), TWO(2, "2"), THREE(3, "3"), FOUR(4, "4"), FIVE(5, "5"), SIX(6, "6"), SEVEN(7, "7"),
    EIGHT(8, "8"), NINE(9, "9"), TEN(10, "10"), JACK(11, "J"), QUEEN(12, "Q"), KING(13, "K");

    public final int intValue;
    public final String label;

    CardValue(int intValue, String label) {
        this.intValue = intValue;
        this.label = label;
    }
}
