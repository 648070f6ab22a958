package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * A container's cards changed all at once (e.g. an undo); views lay them out again.
 */
public class InvalidateEvent extends BaseEvent {

    public InvalidateEvent(Object sender) {
        super(sender);
    }
}
