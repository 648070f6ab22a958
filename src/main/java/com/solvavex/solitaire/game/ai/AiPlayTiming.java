package com.solvavex.solitaire.game.ai;

/**
 * Charges the AI's simulated time for each step of its search.
 */
public abstract class AiPlayTiming {

    public enum TimedAction {
        BASE, CARDCHECK, FOUNDATION, PILE, FLIP
    }

    /**
     * Records the step and returns the milliseconds it costs.
     */
    public abstract int addTime(TimedAction action);
}
