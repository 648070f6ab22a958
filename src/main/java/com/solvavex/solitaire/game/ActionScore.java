package com.solvavex.solitaire.game;

/**
 * Points of one action, or a board's running total.
 */
public class ActionScore {

    public int basePoints;
    public int bonusPoints;
    public int winBonus;

    public int getTotal() {
        return basePoints + bonusPoints + winBonus;
    }

    public void add(ActionScore score, int sign) {
        basePoints += sign * score.basePoints;
        bonusPoints += sign * score.bonusPoints;
        winBonus += sign * score.winBonus;
    }
}
