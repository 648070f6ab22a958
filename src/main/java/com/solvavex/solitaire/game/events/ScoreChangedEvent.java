package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * A board's score changed: the new total and the points just added.
 */
public class ScoreChangedEvent extends BaseEvent {

    public final int score;
    public final int addedScore;

    public ScoreChangedEvent(Object sender, int score, int addedScore) {
        super(sender);
        this.score = score;
        this.addedScore = addedScore;
    }
}
