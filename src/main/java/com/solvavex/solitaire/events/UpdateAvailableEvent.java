package com.solvavex.solitaire.events;

/**
 * A newer version is in the store; the sender is the store check's result.
 */
public class UpdateAvailableEvent extends BaseEvent {

    public UpdateAvailableEvent(Object sender) {
        super(sender);
    }
}
