/*
 * Describes one move of a set of cards from an origin container to a target, with what is needed
 * to undo and animate it. performAction moves the cards once and records each container's result
 * code. Undo runs prepareUndo, which hands those codes back and lifts the cards off the target,
 * and then performUndo, which puts them back on the origin. Static factories build the common move
 * kinds and set the animation duration.
 */
package com.solvavex.solitaire.game;

import com.solvavex.android.util.GameException;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.ui.anim.GameAnimator;
import com.solvavex.solitaire.ui.views.CardPileLayout;

import java.util.Locale;

import net.mready.android.utils.Logger;

public class PlayerAction {

	private CardContainer originContainer;
	private CardContainer targetContainer;
	private CardSet cards;
	private TransferContainer transferContainer;
	/**
	 * Counts runs of performAction; once above zero, further runs are refused.
	 */
	private int actionPerformed = 0;
	private boolean reverseOnUndo = false;
	private boolean takeCards = false;
	/**
	 * Result codes from onActionPerformed, handed back through onUndoAction when undoing.
	 */
	private int originActionResult;
	private int targetActionResult;

	private ActionScore score;

	private int duration = 200;
	private boolean animateFromContainer = true;

	protected PlayerAction() {

	}

	protected PlayerAction(CardContainer originContainer, CardSet cards) {
		setOriginContainer(originContainer);
		setCards(cards);
	}

	public void performAction() {
		// A second run is logged as a crash report and ignored, so the cards never move twice.
		if (actionPerformed > 0) {
			GameException gameException = new GameException("Action performed twice " + this);
			AnalyticsHelper.logCrashlyticsException(gameException);
			return;
		}

		// With takeCards set, the cards are first removed from the origin. Otherwise they are
		// added as they are, for cases such as getFoundationMagnet where the cards were already
		// taken.
		if (takeCards)
			targetContainer.addCards(originContainer.takeCards(cards));
		else
			targetContainer.addCards(cards);

		originActionResult = originContainer.onActionPerformed();
		targetActionResult = targetContainer.onActionPerformed();
		actionPerformed++;
	}

	public void prepareUndo() {
		originContainer.onUndoAction(originActionResult);
		targetContainer.onUndoAction(targetActionResult);

		// Replaces cards with what the target gave up, so performUndo must follow this call.
		setCards(targetContainer.takeCards(cards));
	}

	public void performUndo() {
		// Flip actions reverse the card order before the cards are returned.
		if (reverseOnUndo)
			cards.reverse();
		originContainer.addCards(cards, true);
		originContainer.onActionPerformed();
		targetContainer.onActionPerformed();
	}

	public void revertAction() {
		// Returns the cards to the origin without notifying either container, unlike performUndo.
		originContainer.addCards(cards, true);
	}

	public void setTakeCards(boolean takeCards) {
		this.takeCards = takeCards;
	}

	public ActionScore getScore() {
		return score;
	}

	public void setScore(ActionScore score) {
		this.score = score;
	}

	public CardContainer getOriginContainer() {
		return originContainer;
	}

	public void setOriginContainer(CardContainer originContainer) {
		this.originContainer = originContainer;
	}

	public CardContainer getTargetContainer() {
		return targetContainer;
	}

	public void setTargetContainer(CardContainer targetContainer) {
		this.targetContainer = targetContainer;
	}

	public CardSet getCards() {
		return cards;
	}

	public void setCards(CardSet cards) {
		// The card set and the transfer container are rebuilt together, so the transfer container
		// always wraps the current cards.
		this.cards = new CardSet(cards);
		this.transferContainer = new TransferContainer(this.cards);
	}

	public void setReverseOnUndo(boolean reverseOnUndo) {
		this.reverseOnUndo = reverseOnUndo;
	}

	public TransferContainer getTransferContainer() {
		return transferContainer;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "Action from %s put %s into %s", getOriginContainer(), getCards(), getTargetContainer());
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setAnimatedFromContainer(boolean animatedFromContainer) {
		this.animateFromContainer = animatedFromContainer;
	}

	public boolean isAnimatedFromContainer() {
		return animateFromContainer;
	}

	public boolean hasCardView() {
		// Guards each step, so a missing set, first card or view gives false.
		return getCards() != null && getCards().getFirst() != null && getCards().getFirst().getCardView() != null;
	}

	public static PlayerAction get(CardContainer origin, CardContainer target, Card card) {
		PlayerAction action = new PlayerAction();
		action.setOriginContainer(origin);
		action.setCards(CardSet.withCard(card));
		action.setTargetContainer(target);
		return action;
	}

	public static PlayerAction get(CardContainer origin, CardContainer target, CardSet cards) {
		PlayerAction action = new PlayerAction();
		action.setOriginContainer(origin);
		action.setCards(cards);
		action.setTargetContainer(target);
		return action;
	}

	/**
	 * Leaves the target null, so it must be set before performAction.
	 */
	public static PlayerAction get(CardContainer originContainer, CardSet cards) {
		PlayerAction action = new PlayerAction();
		action.setOriginContainer(originContainer);
		action.setCards(cards);
		return action;
	}

	public static PlayerAction getFlip(CardContainer origin, CardContainer target, CardSet cards) {
		PlayerAction action = get(origin, target, cards);
		action.setReverseOnUndo(true);
		action.setDuration(200);
		return action;
	}

	public static PlayerAction getReset(CardContainer origin, CardContainer target, CardSet cards) {
		PlayerAction action = get(origin, target, cards);
		action.setDuration(200);
		return action;
	}

	public static PlayerAction getDrag(CardContainer origin, CardSet cards) {
		PlayerAction action = get(origin, cards);
		action.setDuration(200);
		return action;
	}

	public static PlayerAction getFoundation(CardContainer origin, CardContainer target, CardSet cards) {
		PlayerAction action = get(origin, target, cards);

		// Foundation moves take their duration from the animator instead of the fixed 200.
		int delay = GameAnimator.getCardAnimationDelay();
		action.setDuration(delay);
		Logger.d("Foundation animation duration", delay);
		return action;
	}

	public static PlayerAction getFoundationMagnet(CardContainer origin, CardContainer target, Card card, CardPileLayout cardPileLayout) {
		// The card is taken from the origin at once, and the pile layout is pointed at the
		// transfer container holding it.
		PlayerAction action = getFoundation(origin, target, origin.takeCards(card));

		cardPileLayout.setCardContainer(action.getTransferContainer());

		return action;
	}

}
