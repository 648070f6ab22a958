package com.solvavex.solitaire.game;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardSuit;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.events.DeckResetEvent;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.LockBoardEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: lays out and reads boards, moves cards as GameFragment does, records bus events.
 */
public final class Boards {

    private Boards() {
    }

    /** "7S" is a face-up seven of spades, "7s" face down; ranks A23456789TJQK, suits HSDC. */
    public static Card card(String code) {
        Card card = new Card(CardValue.values()["A23456789TJQK".indexOf(code.charAt(0))],
                CardSuit.values()["HSDC".indexOf(Character.toUpperCase(code.charAt(1)))]);
        card.setFaceUp(Character.isUpperCase(code.charAt(1)));
        return card;
    }

    /** Lays the cards (codes bottom first, space-separated) on the container as they are. */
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

    /** Every card of the board, in place and face (face-down cards end with *). */
    public static String snapshot(SolitaireBoard board) {
        return containers(board).toString();
    }

    /** The card of that rank and suit on the board. */
    public static Card find(SolitaireBoard board, String code) {
        for (CardContainer container : containers(board))
            for (Card card : container.getAllCards())
                if (card.toString().startsWith(card(code).toString().replace("*", "")))
                    return card;
        return null;
    }

    /**
     * The GameFragment drop: takes the card and those above it, moves them onto target if it takes
     * them, else puts them back. Returns whether they moved.
     */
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

    /** Records the game events posted on GlobalEventBus while registered. */
    public static class Events {
        public final List<Object> all = new ArrayList<Object>();

        public Events() {
            GlobalEventBus.get().register(this);
        }

        public void stop() {
            GlobalEventBus.get().unregister(this);
        }

        @Subscribe
        public void onState(GameStateChangedEvent e) {
            all.add(e);
        }

        @Subscribe
        public void onScore(ScoreChangedEvent e) {
            all.add(e);
        }

        @Subscribe
        public void onLock(LockBoardEvent e) {
            all.add(e);
        }

        @Subscribe
        public void onDeckReset(DeckResetEvent e) {
            all.add(e);
        }

        public <T> List<T> of(Class<T> type) {
            List<T> list = new ArrayList<T>();
            for (Object e : all)
                if (type.isInstance(e))
                    list.add(type.cast(e));
            return list;
        }
    }
}
