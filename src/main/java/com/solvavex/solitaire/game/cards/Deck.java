package com.solvavex.solitaire.game.cards;

import com.solvavex.solitaire.game.enums.CardSuit;
import com.solvavex.solitaire.game.enums.CardValue;

import java.util.Random;

/**
 * The 52 cards of one board. shuffle(id) gives the same order for the same id on every device.
 */
public class Deck {

    private final CardSet cards = new CardSet();

    public Deck() {
        for (CardSuit suit : CardSuit.values())
            for (CardValue value : CardValue.values())
                cards.add(new Card(value, suit));
    }

    /**
     * Fisher-Yates from the sorted order, driven by java.util.Random seeded with the id.
     */
    public void shuffle(int shuffleId) {
        Random random = new Random(shuffleId);
        for (int i = cards.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            cards.set(i, cards.set(j, cards.get(i)));
        }
    }

    public CardSet getCards() {
        return cards;
    }
}
