package com.solvavex.solitaire.events;

/**
 * A countdown tick: the time left in ms, 0 when the countdown ended.
 */
public class TimerEvent extends BaseEvent {

    private final long remaining;

    public TimerEvent(Object sender, long remaining) {
        super(sender);
        this.remaining = remaining;
    }

    public long getRemaining() {
        return remaining;
    }
}
