package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * The board's undo history changed; the sender is the board.
 */
public class ActionHistoryChangedEvent extends BaseEvent {

    public ActionHistoryChangedEvent(Object sender) {
        super(sender);
    }
}
