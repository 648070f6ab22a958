package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * The working deck has no card left to turn; the sender is the deck.
 */
public class DeckEmptyEvent extends BaseEvent {

    public DeckEmptyEvent(Object sender) {
        super(sender);
    }
}
