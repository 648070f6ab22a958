package com.solvavex.solitaire.events;

/**
 * Posted with done false when a login for the user's details starts, and with true once it ended.
 */
public class UserDetailsPending extends BaseEvent {

    public final boolean done;

    public UserDetailsPending(Object sender, boolean done) {
        super(sender);
        this.done = done;
    }
}
