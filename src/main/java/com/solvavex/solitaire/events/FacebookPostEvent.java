package com.solvavex.solitaire.events;

/**
 * Result of a Facebook post or dialog; the gesture is the action name, or "error".
 */
public class FacebookPostEvent extends BaseEvent {

    private final String gesture;

    public FacebookPostEvent(Object sender, String gesture) {
        super(sender);
        this.gesture = gesture;
    }

    public String getGesture() {
        return gesture;
    }
}
