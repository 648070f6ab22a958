package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * A request started (done false) or ended (done true, with its success).
 */
public class RequestPending extends BaseEvent {

    public final boolean done;
    public final boolean success;

    public RequestPending(Object sender, boolean done) {
        this(sender, done, false);
    }

    public RequestPending(Object sender, boolean done, boolean success) {
        super(sender);
        this.done = done;
        this.success = success;
    }
}
