package com.solvavex.solitaire.navigation;

import com.solvavex.solitaire.navigation.event.EventHandler;
import com.solvavex.solitaire.navigation.event.EventValidator;

/**
 * One navigation node: the events it stands for, the groups that may follow, an optional
 * validator (none means the screen is always shown) and an optional handler.
 */
public class Node {
    private final NavDef.Event[] events;
    private final NavDef.Event[][] next;
    private EventHandler handler;
    private EventValidator validator;

    public Node(NavDef.Event[] events, NavDef.Event[]... next) {
        this.events = events;
        this.next = next;
    }

    public void addEventHandler(EventHandler handler) {
        this.handler = handler;
    }

    public void addValidator(EventValidator validator) {
        this.validator = validator;
    }

    public EventHandler getEventHandler() {
        return handler;
    }

    public boolean isValid(NavManager manager) {
        return validator == null || validator.valid(manager);
    }
}
