package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * The button a confirm dialog was closed with, as the action given to that button.
 */
public class ConfirmDialogEvent extends BaseEvent {

    public enum Action {
        none,
        show_score,
        forfeit,
        store,
        start_timer
    }

    private final Action action;

    public ConfirmDialogEvent(Object sender, Action action) {
        super(sender);
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
