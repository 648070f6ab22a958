/*
 * Scores a single action. Only moves onto a foundation earn points: a base point, a bonus when the
 * other board's foundation at the same index is empty or shows a lower top value, and a win bonus
 * when the acting board has won.
 */
package com.solvavex.solitaire.game.helpers;

import com.solvavex.solitaire.game.ActionScore;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;

public class ScoreHelper {

	public final static int SCORE_MOVE_TO_FOUNDATION = 1;
	public final static int SCORE_FIRST_BONUS = 1;
	public static final int SCORE_GAME_WIN = 50;
	
	private SolitaireBoard playerBoard;
	private SolitaireBoard opponentBoard;
	
	public ScoreHelper(SolitaireBoard playerBoard, SolitaireBoard opponentBoard) {
		this.playerBoard = playerBoard;
		this.opponentBoard = opponentBoard;
	}

	public ActionScore getScoreForAction(SolitaireBoard fromBoard, PlayerAction action) {
		ActionScore actionScore = new ActionScore();

		if (action.getTargetContainer() instanceof Foundation) {
			Foundation targetFoundation = (Foundation) action.getTargetContainer();
			actionScore.basePoints += SCORE_MOVE_TO_FOUNDATION;

			// The other board is the opponent when the acting board is the player's board, and the
			// player's board otherwise.
			Foundation otherFoundation = (fromBoard == playerBoard ? opponentBoard
					: playerBoard).getFoundations().get(targetFoundation.getFoundationIndex());
			// For example, if the other foundation's top value is 3 and this one's is 5, the bonus
			// point is added.
			if (otherFoundation.isEmpty()
					|| otherFoundation.peekTopCard().getValue().intValue < targetFoundation
							.peekTopCard().getValue().intValue) {
				// The other board's matching foundation is behind this one.
				actionScore.bonusPoints += SCORE_FIRST_BONUS;
			}

			if (fromBoard.checkWin()) {
				actionScore.winBonus += SCORE_GAME_WIN;
			}

		}
		return actionScore;
	}
	
}
