package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * The waste went back to the stock; passes is the number of passes made so far.
 */
public class DeckResetEvent extends BaseEvent {

    public final int passes;

    public DeckResetEvent(Object sender, int passes) {
        super(sender);
        this.passes = passes;
    }
}
