/*
 * Event that carries one Card, along with the sender handed to the base event constructor.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.game.cards.Card;

public class CardMovedEvent extends BaseEvent {

    Card card;

    public CardMovedEvent(Object sender, Card card) {
        super(sender);
        this.card = card;
    }

}
