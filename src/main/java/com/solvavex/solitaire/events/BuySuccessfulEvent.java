package com.solvavex.solitaire.events;

/**
 * Posted after a store purchase was credited.
 */
public class BuySuccessfulEvent extends BaseEvent {

    public BuySuccessfulEvent(Object sender) {
        super(sender);
    }
}
