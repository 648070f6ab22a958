package com.solvavex.solitaire.models;

import com.solvavex.solitaire.game.ActionScore;

/**
 * One side's score at a moment of the game, with its player.
 */
public class GameResult {

    private final Player player;
    private final int points;
    private final int firstBonus;
    private final int winBonus;

    public GameResult(Player player, ActionScore score) {
        this.player = player;
        this.points = score.basePoints;
        this.firstBonus = score.bonusPoints;
        this.winBonus = score.winBonus;
    }

    public Player getPlayer() {
        return player;
    }

    /** Points for the cards sent to the foundations. */
    public int getPoints() {
        return points;
    }

    /** Points for getting a card to a foundation first. */
    public int getFirstBonus() {
        return firstBonus;
    }

    public int getWinBonus() {
        return winBonus;
    }

    public int getTotalPoints() {
        return points + firstBonus + winBonus;
    }
}
