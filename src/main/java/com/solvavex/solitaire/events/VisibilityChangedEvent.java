package com.solvavex.solitaire.events;

/**
 * A view or page became visible or hidden.
 */
public class VisibilityChangedEvent extends BaseEvent {

    private final boolean visible;

    public VisibilityChangedEvent(Object sender, boolean visible) {
        super(sender);
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
