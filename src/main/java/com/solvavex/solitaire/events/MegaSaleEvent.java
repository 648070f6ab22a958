package com.solvavex.solitaire.events;

/**
 * Posted when the mega sale starts or ends.
 */
public class MegaSaleEvent extends BaseEvent {

    public MegaSaleEvent(Object sender) {
        super(sender);
    }
}
