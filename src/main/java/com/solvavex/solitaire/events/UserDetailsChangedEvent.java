/*
 * A bus event carrying the user's changed details. The short constructor leaves all three fields
 * null. setPayingStatus returns the event itself, so it can be chained before posting.
 */
package com.solvavex.solitaire.events;

import com.solvavex.solitaire.analytics.EventDefinitions;

/**
 * The user's details changed (Facebook login/logout, stats, paying status).
 */
public class UserDetailsChangedEvent extends BaseEvent {

    public String facebookId;
    public String name;
    public EventDefinitions.PayingStatus payingStatus;

    public UserDetailsChangedEvent(Object sender) {
        super(sender);
    }

    public UserDetailsChangedEvent(Object sender, String facebookId, String name) {
        super(sender);
        this.facebookId = facebookId;
        this.name = name;
    }

    public UserDetailsChangedEvent setPayingStatus(EventDefinitions.PayingStatus payingStatus) {
        this.payingStatus = payingStatus;
        return this;
    }
}
