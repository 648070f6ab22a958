package com.solvavex.solitaire.worldtour.event;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * Posted once the server gave the user an id (after the Facebook sync).
 */
public class UserIdAvailable extends BaseEvent {

    public UserIdAvailable(Object sender) {
        super(sender);
    }
}
