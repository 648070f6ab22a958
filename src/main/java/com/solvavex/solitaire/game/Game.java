/*
 * Holds one two-board match: the player's board, an opponent board driven by an AiPlayer, a shared
 * ScoreHelper, a start time and a lifecycle state. A match is set up either from a fresh shuffle
 * or from a saved GameState. One of the init methods must run before pause, resume or endGame,
 * because those call the AI player without a null check.
 */
package com.solvavex.solitaire.game;

import android.os.SystemClock;

import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.game.helpers.ScoreHelper;
import com.solvavex.solitaire.models.Player;

import net.mready.android.utils.Logger;

public class Game {

	private SolitaireBoard playerBoard;
	private SolitaireBoard opponentBoard;

	private AiPlayer aiPlayer;
	private long start;
	/**
	 * Static, so the last shuffle value set is shared by every Game instance.
	 */
	public static int shuffleValue;
	private ScoreHelper scoreHelper;
	private State state = State.init;
	private boolean isRunning = false;

	public Game() {

	}

	public enum State {
		init, ready, over
	}

	public State getState() {
		return state;
	}

	public void init(Player player1, Player player2, Shuffle shuffle) {
		Deck deck1 = new Deck();
		Deck deck2 = new Deck();
		shuffleValue = shuffle.getShuffle();
		Logger.d("Shuffle " + shuffle);
		// Both decks get the same shuffle value.
		deck1.shuffle(shuffle.getShuffle());
		deck2.shuffle(shuffle.getShuffle());

		playerBoard = new SolitaireBoard(player1);
		opponentBoard = new SolitaireBoard(player2);
		// Created before initBoard, which hands it to each board; if it were built later, the
		// boards would receive null.
		scoreHelper = new ScoreHelper(playerBoard, opponentBoard);
		initBoard(playerBoard, deck1);
		initBoard(opponentBoard, deck2);

		aiPlayer = new AiPlayer(opponentBoard, player2.getLevel());
		state = State.init;
	}

	public void init(GameState gameState, Player player1, Player player2) {
		playerBoard = gameState.getPlayerBoard();
		playerBoard.setPlayer(player1);
		opponentBoard = gameState.getOpponentBoard();
		opponentBoard.setPlayer(player2);
		scoreHelper = new ScoreHelper(playerBoard, opponentBoard);
		playerBoard.setScoreHelper(scoreHelper);
		opponentBoard.setScoreHelper(scoreHelper);
		aiPlayer = new AiPlayer(opponentBoard, opponentBoard.getPlayer().getLevel());
		// The state comes from the saved Game, which GameState.save fills with the state alone.
		state = gameState.getGame().getState();
		setStart(gameState.getStart());
	}

	private void initBoard(SolitaireBoard board, Deck deck) {
		board.initBoard(deck);
		board.setScoreHelper(scoreHelper);
	}

	public SolitaireBoard getPlayerBoard() {
		return playerBoard;
	}

	public SolitaireBoard getOpponentBoard() {
		return opponentBoard;
	}

	public void pause() {
		isRunning = false;
		if (playerBoard != null)
			playerBoard.onPause();
		if (opponentBoard != null)
			opponentBoard.onPause();
		aiPlayer.stop();
	}

	public void resume() {
		isRunning = true;
		if (playerBoard != null)
			playerBoard.onResume();
		if (opponentBoard != null)
			opponentBoard.onResume();
		aiPlayer.start();
	}

	public void endGame() {
		isRunning = false;
		aiPlayer.endGame();
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getStart() {
		return start;
	}

	public long getTotalDuration() {
		// Assumes start was taken from the elapsedRealtime clock: start 10000 and now 70000 give
		// 60000 ms, with paused time included.
		return SystemClock.elapsedRealtime() - start;
	}

	public long getPlayDuration() {
		return getTotalDuration();
	}

	public boolean isPaused() {
		// True before the first resume, since isRunning starts out false.
		return !isRunning;
	}

	public boolean isOver() {
		return state == State.over;
	}

	public void set(State state) {
		this.state = state;
	}

	public boolean isReady() {
		return state == State.ready;
	}

}
