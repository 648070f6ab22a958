/*
 * Event carrying one of four GameState values in a public final field, fixed by the constructor
 * alongside the sender.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class GameStateChangedEvent extends BaseEvent {

    public enum GameState {
        STATE_WIN,
        STATE_STUCK,
        STATE_STOP,
        STATE_FORFEIT,
    };

    public final GameState state;

    public GameStateChangedEvent(Object sender, GameState state) {
        super(sender);
        this.state = state;
    }

}
