/*
 * Picks a hint for the player's board and decides when to flag the magic hint. getHint tries
 * magnet, pile or deck move, deck, magic, then new game, and returns the first that applies.
 * Magnet and move checks look at the top cards of the piles and the face-up deck card against the
 * foundations and other piles. shouldIndicateMagic compares the two boards' scores and keeps the
 * last play time it fired in lastHintMs as a cooldown.
 */
package com.solvavex.solitaire.game.helpers;

import android.util.Pair;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.Hint;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class HintHelper {

	IntegerDimension HINT_MAGIC_MIN_SCORE_DIFFERENCE = new IntegerDimension(DimensionDef.DimensionId.game_hint,
			DimensionDef.IntegerKey.minScoreDifference);
	IntegerDimension HINT_MAGIC_MIN_SECONDS_APPART = new IntegerDimension(DimensionDef.DimensionId.game_hint,
			DimensionDef.IntegerKey.cooldownSeconds);

	/**
	 * Play-duration time (ms) when the magic indicator last fired; starting at 0 means the first
	 * cooldown counts from the start of play.
	 */
	private long lastHintMs = 0;

	private Game game;
	private SolitaireBoard playerBoard;

	public HintHelper(Game game) {
		this.game = game;
		this.playerBoard = game.getPlayerBoard();
	}

	/**
	 * True only when the opponent leads by at least the configured score gap and more than the
	 * cooldown has passed. For example, a gap of 5, a cooldown of 30 s and a lastHintMs of 10000
	 * need a duration above 40000 ms. A true result restarts the cooldown.
	 */
	public boolean shouldIndicateMagic() {
		boolean indicate = game.getOpponentBoard().getBoardTotalPoints()
				- playerBoard.getBoardTotalPoints() >= HINT_MAGIC_MIN_SCORE_DIFFERENCE
				.get()
				&& game.getPlayDuration() - lastHintMs > TimeUnit.SECONDS.toMillis(HINT_MAGIC_MIN_SECONDS_APPART
						.get());
		if (indicate) {
			lastHintMs = game.getPlayDuration();
		}

		return indicate;
	}

	/**
	 * Checks run in a fixed priority, so a foundation move always wins over a pile move, and
	 * NEW_GAME is the fallback when nothing else applies.
	 */
	public Hint getHint() {
		if (magnetHint()) {
			return new Hint(Hint.HintType.MAGNET, null, null, true);
		}

		Pair<CardSet, CardPile> moveHint = moveHint();
		if (moveHint != null) {
			return new Hint(Hint.HintType.MOVE, moveHint.first, moveHint.second, true);
		}

		if (deckHint()) {
			return new Hint(Hint.HintType.DECK, null, null, false);
		}

		if (magicHint()) {
			return new Hint(Hint.HintType.MAGIC, null, null, true);
		}

		return new Hint(Hint.HintType.NEW_GAME, null, null, false);
	}

	/**
	 * True as soon as any pile still holds a face-down card.
	 */
	private boolean magicHint() {
		for (CardPile cp : playerBoard.getPiles()) {
			if (cp.getFaceDownCards().size() > 0) {
				return true;
			}
		}
		return false;
	}

	private boolean deckHint() {
		// check if any card in the deck (face up or face down) fits somewhere
		// on the board
		CardSet cs = new CardSet(playerBoard.getWorkingDeck().getFaceUpContainer().getAllCards());
		// Face-down deck cards are included, so a card not yet drawn can still make this true.
		cs.addAll(playerBoard.getWorkingDeck().getFaceDownContainer().getAllCards());
		for (Card c : cs) {
			CardSet moveSet = CardSet.withCard(c);
			if (playerBoard.findFittingContainer(moveSet) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Skipped entirely while the magnet is active; otherwise reports whether any pile's top card,
	 * or the top face-up deck card, fits a foundation.
	 */
	private boolean magnetHint() {
		if (!playerBoard.isMagnetActive()) {
			for (CardPile cp : playerBoard.getPiles()) {
				// An empty face-up run has no top card to test.
				if (!cp.getFaceUpCards().isEmpty() // not a try to move an empty
						// pile
						&& playerBoard.findFittingFoundation(CardSet.withCard(cp.peekTopCard())) != null) {
					return true;
				}
			}

			if (playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard() != null) {
				CardSet moveSet = CardSet.withCard(playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard());
				if (playerBoard.findFittingFoundation(moveSet) != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each unordered pair of piles is tested in both directions, moving the whole face-up run. The
	 * first allowed move wins, so lower-index piles come first.
	 */
	private Pair<CardSet, CardPile> moveHint() {
		// check if any card moves from one pile to another is available
		for (int i = 0; i < playerBoard.getPiles().size() - 1; i++) {
			CardPile pile = playerBoard.getPiles().get(i);
			for (int j = i + 1; j < playerBoard.getPiles().size(); j++) {
				CardPile pile2 = playerBoard.getPiles().get(j);
				if (!pile.isLocked() && !pile2.isLocked() && pile.isEmpty() == false
						&& pile2.canAddCards(pile.getFaceUpCards())) {

					// avoid showing hint for "pointless" king 2 empty move
					boolean pointless = pile2.isEmpty();
					pointless &= pile.getFaceDownCards().isEmpty();
					pointless &= pile.getFaceUpCards().getFirst().getValue() == CardValue.KING;
					if (!pointless) {
						return new Pair<CardSet, CardPile>(pile.getFaceUpCards(), pile2);
					}
				}

				if (!pile.isLocked() && !pile2.isLocked() && pile2.isEmpty() == false && pile.canAddCards(pile2.getFaceUpCards())) {
					// avoid showing hint for "pointless" king 2 empty move
					boolean pointless = pile.isEmpty();
					pointless &= pile2.getFaceDownCards().isEmpty();
					pointless &= pile2.getFaceUpCards().getFirst().getValue() == CardValue.KING;
					if (!pointless) {
						return new Pair<CardSet, CardPile>(pile2.getFaceUpCards(), pile);
					}
				}
			}
		}

		// check if card from deck can be added to any pile
		if (playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard() != null) {
			CardSet moveSet = CardSet.withCard(playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard());
			for (int i = 0; i < playerBoard.getPiles().size(); i++) {
				CardPile pile = playerBoard.getPiles().get(i);
				if (pile.canAddCards(moveSet)) {
					return new Pair<CardSet, CardPile>(moveSet, pile);
				}
			}
		}

		return null;
	}
}
