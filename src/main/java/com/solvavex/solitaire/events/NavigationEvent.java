package com.solvavex.solitaire.events;

/**
 * A page asks its pager to go on or to close.
 */
public class NavigationEvent extends BaseEvent {

    public enum NavigationType {
        NEXT,
        CLOSE
    }

    private final NavigationType type;

    public NavigationEvent(Object sender, NavigationType type) {
        super(sender);
        this.type = type;
    }

    public NavigationType getType() {
        return type;
    }
}
