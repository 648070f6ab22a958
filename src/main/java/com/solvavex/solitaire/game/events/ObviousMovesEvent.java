package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * The AI player finished its obvious moves.
 */
public class ObviousMovesEvent extends BaseEvent {

    public ObviousMovesEvent(Object sender) {
        super(sender);
    }
}
