package com.solvavex.solitaire.events;

/**
 * Posted when the sound settings (mute, volume) changed.
 */
public class SoundChangedEvent extends BaseEvent {

    public SoundChangedEvent(Object sender) {
        super(sender);
    }
}
