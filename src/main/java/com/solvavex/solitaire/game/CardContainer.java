package com.solvavex.solitaire.game;

import android.view.View;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.CardRemovedEvent;
import com.solvavex.solitaire.game.events.InvalidateEvent;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * A place that holds cards (pile, foundation, stock, waste, a dragged packet). Each container has
 * its own event bus, on which its view hears of added and removed cards.
 */
public abstract class CardContainer {

    private final Bus eventBus = new Bus(ThreadEnforcer.ANY);
    private boolean locked;
    private CardPileLayout view;

    public abstract Card peekTopCard();

    public abstract CardSet getAllCards();

    public abstract boolean canAddCards(CardSet cardSet);

    public void addCards(CardSet cardSet) {
        addCards(cardSet, false);
    }

    /**
     * Adds the cards on top. The rules are checked by the callers through canAddCards; forced
     * marks an add that returns cards (undo, revert).
     */
    public void addCards(CardSet cardSet, boolean forced) {
        CardSet added = new CardSet(cardSet);
        getAllCards().addAll(added);
        for (Card card : added) {
            card.setCardContainer(this);
            broadcastCardAdded(card);
        }
    }

    /**
     * Takes the top card; null when there is none.
     */
    public Card takeTopCard() {
        Card top = peekTopCard();
        if (top != null)
            takeCards(CardSet.withCard(top));
        return top;
    }

    /**
     * Takes those of the cards this container holds, in its order.
     */
    public CardSet takeCards(CardSet cardSet) {
        CardSet taken = new CardSet();
        for (Card card : getAllCards())
            if (cardSet.contains(card))
                taken.add(card);
        getAllCards().removeAll(taken);
        for (Card card : taken)
            broadcastCardRemoved(card);
        return taken;
    }

    /**
     * Takes the card and every card above it; here only the top card can be taken. The cards keep
     * this container as theirs until they are added elsewhere.
     */
    public CardSet takeCards(Card card) {
        if (card == null || card != peekTopCard())
            return new CardSet();
        return takeCards(CardSet.withCard(card));
    }

    /**
     * Called after every action on this container; the result is handed back to onUndoAction.
     */
    public int onActionPerformed() {
        return 0;
    }

    public void onUndoAction(int result) {
    }

    public boolean isEmpty() {
        return getAllCards().isEmpty();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setView(CardPileLayout view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public boolean isAttached() {
        return view != null && view.getWindowToken() != null;
    }

    public Bus getEventBus() {
        return eventBus;
    }

    protected void broadcastCardAdded(Card card) {
        eventBus.post(new CardAddedEvent(this, card));
    }

    protected void broadcastCardRemoved(Card card) {
        eventBus.post(new CardRemovedEvent(this, card));
    }

    /**
     * Tells the view to redraw its cards in order (after a card turned over).
     */
    protected void broadcastInvalidate() {
        eventBus.post(new InvalidateEvent(this));
    }

    /**
     * Hook for containers whose emptiness matters to the game (the working deck).
     */
    protected void broadcastContainerEmpty() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + getAllCards();
    }
}
