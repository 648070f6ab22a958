package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.TransitionQueue;

/**
 * Handler of the cooldown screens. Their queue ends with tourney_start, so a plain close
 * returns to the main menu instead of starting a tourney; a start is posted on its own.
 */
public class CooldownEventHandler extends TourneyEventHandler {
    @Override
    public boolean onEvent(TransitionQueue queue, NavManager manager) {
        switch (queue.peek()) {
            case finish:
                manager.init();
                return true;
            default:
                return super.onEvent(queue, manager);
        }
    }
}
