package com.solvavex.solitaire.events;

/**
 * Base of the bus events: carries the object that posted it, which subscribers test to filter.
 */
public class BaseEvent {

    public Object sender;

    public BaseEvent(Object sender) {
        this.sender = sender;
    }
}
