package com.solvavex.solitaire.game;

import android.os.SystemClock;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardSuit;
import com.solvavex.solitaire.game.enums.CardValue;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/** Test helper: lays out and reads boards, moves cards as GameFragment does, records bus events. */
public final class Boards {

    /** "7S" is a face-up seven of spades, "7s" face down; ranks A23456789TJQK, suits HSDC. */
    public static Card card(String code) {
        Card card = new Card(CardValue.values()["A23456789TJQK".indexOf(code.charAt(0))],
                CardSuit.values()["HSDC".indexOf(Character.toUpperCase(code.charAt(1)))]);
        card.setFaceUp(Character.isUpperCase(code.charAt(1)));
        return card;
    }

    /** Lays the cards (bottom first) on the container. */
    public static void lay(CardContainer container, String codes) {
        CardSet cards = new CardSet();
        for (String code : codes.split(" "))
            cards.add(card(code));
        container.addCards(cards, true);
    }

    public static List<CardContainer> containers(SolitaireBoard board) {
        List<CardContainer> all = new ArrayList<CardContainer>(board.getPiles());
        all.addAll(board.getFoundations());
        all.add(board.getWorkingDeck().getFaceDownContainer());
        all.add(board.getWorkingDeck().getFaceUpContainer());
        return all;
    }

    public static void clear(SolitaireBoard board) {
        for (CardContainer container : containers(board))
            container.takeCards(new CardSet(container.getAllCards()));
    }

    /** Every card of the board, in place and face (face down ends with *). */
    public static String snapshot(SolitaireBoard board) {
        return containers(board).toString();
    }

    public static Card find(SolitaireBoard board, String code) {
        String name = card(code).toString().replace("*", "");
        for (CardContainer container : containers(board))
            for (Card card : container.getAllCards())
                if (card.toString().replace("*", "").equals(name))
                    return card;
        return null;
    }

    /** The GameFragment drop: the card and those above it go onto target if it takes them, else back. */
    public static boolean drag(SolitaireBoard board, Card card, CardContainer target) {
        CardContainer origin = card.getCardContainer();
        CardSet cards = origin.takeCards(card);
        if (cards.isEmpty())
            return false;
        PlayerAction action = PlayerAction.getDrag(origin, cards);
        if (target != null && target.canAddCards(action.getCards())) {
            action.setTargetContainer(target);
            board.performActionAnimated(action, null);
            return true;
        }
        action.revertAction();
        return false;
    }

    /**
     * Records game events posted on GlobalEventBus, and when (elapsedRealtime). It starts a fresh
     * bus, so listeners left by earlier tests (a live GameFragment) hear none of this test's events.
     */
    public static class Events {
        public final List<BaseEvent> all = new ArrayList<BaseEvent>();
        public final List<Long> times = new ArrayList<Long>();

        public Events() {
            GlobalEventBus.onDestroy();
            GlobalEventBus.get().register(this);
        }

        public void stop() {
            GlobalEventBus.get().unregister(this);
        }

        /** Otto hands every event to the handlers of its supertypes too. */
        @Subscribe
        public void on(BaseEvent e) {
            all.add(e);
            times.add(SystemClock.elapsedRealtime());
        }

        /** The events of that type, from that sender if not null. */
        public <T extends BaseEvent> List<T> of(Class<T> type, Object sender) {
            List<T> list = new ArrayList<T>();
            for (BaseEvent e : all)
                if (type.isInstance(e) && (sender == null || e.sender == sender))
                    list.add(type.cast(e));
            return list;
        }

        public List<Long> timesOf(Class<? extends BaseEvent> type, Object sender) {
            List<Long> list = new ArrayList<Long>();
            for (int i = 0; i < all.size(); i++)
                if (type.isInstance(all.get(i)) && all.get(i).sender == sender)
                    list.add(times.get(i));
            return list;
        }
    }
}
