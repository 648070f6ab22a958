package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.game.cards.Card;

/**
 * Posted on a container's own bus; the sender is the container.
 */
public class CardAddedEvent extends BaseEvent {

    public final Card card;

    public CardAddedEvent(Object sender, Card card) {
        super(sender);
        this.card = card;
    }
}
