package com.solvavex.solitaire.events;

/**
 * A selection changed; selected is the new state (select all / a list's selection).
 */
public class SelectionEvent extends BaseEvent {

    private final boolean selected;

    public SelectionEvent(Object sender, boolean selected) {
        super(sender);
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
