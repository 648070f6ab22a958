/*
 * A plain card pile backed by one CardSet, with its last card as the top. It announces each added
 * or removed card to listeners and reports when an action leaves the pile empty. It declines drops
 * through canAddCards, yet addCards appends whatever it is given.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;

public class BasicContainer extends CardContainer {

	private CardSet cardSet = new CardSet();

	public BasicContainer() {

	}

	public BasicContainer(CardSet cards) {
		addCards(cards);
	}

	@Override
	public Card peekTopCard() {
		return cardSet.getLast();
	}

	@Override
	public CardSet getAllCards() {
		return cardSet;
	}

	@Override
	public boolean canAddCards(CardSet cardSet) {
		return false;
	}

	@Override
	public void addCards(CardSet cardSet) {
		addCards(cardSet, true);
	}

	@Override
	public void addCards(CardSet cardSet, boolean forced) {
		for (Card card : cardSet) {
			card.setCardContainer(this);
			broadcastCardAdded(card);
		}
		this.cardSet.addAll(cardSet);
	}

	@Override
	public Card takeTopCard() {
		Card last = cardSet.getLast();
		cardSet.remove(last);
		broadcastCardRemoved(last);
		return last;
	}

	public CardSet takeTopCards(int count) {
		// Asking for 5 cards from a 3-card pile takes 3, each one taken off the end in turn.
		int max = Math.min(count, cardSet.size());
		CardSet transferCards = new CardSet();

		for (int i = 0; i < max; i++) {
			Card last = cardSet.removeLast();
			transferCards.add(last);
			broadcastCardRemoved(last);
		}
		return transferCards;
	}

	@Override
	public CardSet takeCards(CardSet cardSet) {
		// Copies the requested cards first, so passing this container's own set still returns
		// every card after removeAll empties it.
		CardSet takeCards = new CardSet();
		for (Card card : cardSet)
			takeCards.add(card);
		this.cardSet.removeAll(takeCards);
		for (Card card : takeCards) {
			broadcastCardRemoved(card);
		}

		return takeCards;
	}

	public CardSet takeAll() {

		CardSet copyCardSet = new CardSet();
		// The copy is made before clearing, so the returned set and the removal broadcasts still
		// have every card.
		for (Card card : cardSet) {
			copyCardSet.add(card);
		}
		cardSet.clear();
		for (Card card : copyCardSet) {
			broadcastCardRemoved(card);
		}
		return copyCardSet;
	}

	private void checkEmpty() {
		if (cardSet.isEmpty()) {
			broadcastContainerEmpty();
		}
	}

	@Override
	public int onActionPerformed() {

		// Checks before delegating, so the empty event fires after any action that leaves the pile
		// with no cards.
		checkEmpty();
		return super.onActionPerformed();
	}
}
