package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.magic.StoreItemsHelper;
import com.solvavex.solitaire.modules.EndGameTimer;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.TransitionQueue;
import com.solvavex.solitaire.tourney.Tourney;

import java.util.Map;

/**
 * Keeps a snapshot of a match plus related objects such as the tourney, the result, the end timer
 * and queued navigation, so that Game.init can rebuild a game later. save copies both boards into
 * fresh SolitaireBoards and stores a bare Game that carries only the state. clearGame drops the
 * snapshot but keeps the other fields.
 */
public class GameState {

	Game savedGame;
	Tourney tourney;
	StoreItemsHelper storeItemsHelper;

	private SolitaireBoard playerBoard;
	private SolitaireBoard opponentBoard;

	private GameResultEvent gameResult;
	private EndGameTimer endGameTimer;
	private Map<NavDef.Event, TransitionQueue> waiting;

	private long start;

	public GameState() {
	}

	public GameState save(Game game) {

		// The new Game has no boards or AI; it only records the state for hasSavedGame and
		// Game.init.
		savedGame = new Game();
		savedGame.set(game.getState());
		saveGame(game);

		return this;
	}

	public GameResultEvent getGameResult() {
		return gameResult;
	}

	public void setGameResult(GameResultEvent gameResult) {
		this.gameResult = gameResult;
	}

	public boolean hasSavedGame() {
		// A game saved while still in init, or already over, is not offered for restoring.
		return savedGame != null && savedGame.isReady() && playerBoard != null && opponentBoard != null;
	}

	public Tourney getTourney() {
		return tourney;
	}

	public Game getGame() {
		return savedGame;
	}

	/**
	 * Leaves the tourney, result, timer and navigation queue as they were.
	 */
	public void clearGame() {
		savedGame = null;
		playerBoard = null;
		opponentBoard = null;
	}

	private void saveGame(Game game) {
		// Boards are built with no player; Game.init attaches the players when restoring.
		playerBoard = new SolitaireBoard(null);

		game.getPlayerBoard().saveState(playerBoard);
		opponentBoard = new SolitaireBoard(null);
		game.getOpponentBoard().saveState(opponentBoard);
		setStart(game.getStart());
	}

	/**
	 * Returns this so calls can be chained after save.
	 */
	public GameState setTourney(Tourney t) {
		this.tourney = t;
		return this;
	}

	public SolitaireBoard getPlayerBoard() {
		return playerBoard;
	}

	public SolitaireBoard getOpponentBoard() {
		return opponentBoard;
	}

	public StoreItemsHelper getStoreItemsHelper() {
		return storeItemsHelper;
	}

	public void setStoreItemsHelper(StoreItemsHelper itemsHelper) {
		this.storeItemsHelper = itemsHelper;
	}

	public EndGameTimer getEndGameTimer() {
		return endGameTimer;
	}

	public void setEndGameTimer(EndGameTimer endGameTimer) {
		this.endGameTimer = endGameTimer;
	}

	/**
	 * The navigation queued behind each shown screen.
	 */
	public Map<NavDef.Event, TransitionQueue> getWaiting() {
		return waiting;
	}

	public void setWaiting(Map<NavDef.Event, TransitionQueue> waiting) {
		this.waiting = waiting;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

}
