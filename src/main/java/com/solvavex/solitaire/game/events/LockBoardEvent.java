package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * Locks or unlocks the board's touches (e.g. while an animation runs).
 */
public class LockBoardEvent extends BaseEvent {

    public final boolean lock;

    public LockBoardEvent(Object sender, boolean lock) {
        super(sender);
        this.lock = lock;
    }
}
