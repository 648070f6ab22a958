package com.solvavex.solitaire.game.ai;

import com.solvavex.solitaire.game.PlayerAction;

/**
 * A move chosen by the AI, with the simulated thinking time to wait before it is performed.
 */
public class AiAction extends PlayerAction {

    private int delay;

    public AiAction() {
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void addDelay(int delay) {
        this.delay += delay;
    }
}
