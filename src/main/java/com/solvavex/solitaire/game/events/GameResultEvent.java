/*
 * Mutable result record for a finished game, filled through setters that mostly return this so
 * calls can be chained. Callers use them to set player and opponent results, AI figures, timing
 * and tourney context in one expression. Nothing is computed or checked on construction, and every
 * field holds its Java default until set. Two derived queries, isTourneyWin and isTourneyEnd, read
 * only gameStatus and round to decide whether a tourney run is over.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.tourney.Tourney;

public class GameResultEvent extends BaseEvent {

    boolean isWorldTour;

    /**
     * Starts false explicitly; the other flags rely on the Java default, which is also false.
     */
    private boolean isFirstTourney = false;
    private int sentToFoundation;
    private int shuffle;
    private long lastFoundationTime;
    private GameResult playerResult;
    private GameResult opponentResult;
    private boolean ftue;
    Tourney tourney;

    public Tourney getTourney() {
        return tourney;
    }

    /**
     * Returns this so it chains; setSessionId and setPlaySequence are the only setters here that
     * return void and must be called as separate statements.
     */
    public GameResultEvent setTourney(Tourney tourney) {
        this.tourney = tourney;
        return this;
    }


    int round;
    int magicUsed;
    int aiLevel;
    boolean aiFinished4K;
    boolean aiStuck;
    int aiStuckTime;
    long time;
    /**
     * Stays null until setGameStatus is called; both tourney queries then return false, since they
     * only compare with ==.
     */
    GameStatus gameStatus;
    /**
     * Marked transient, so Java serialization and Gson's default rules leave the play sequence out
     * of any serialized form of the event.
     */
    private transient PlaySequence playSequence;
    String sessionId;


    /**
     * ABBANDON is spelled as declared here and is the one status that neither isTourneyWin nor
     * isTourneyEnd treats as ending a tourney.
     */
    public enum GameStatus {
        ABBANDON,
        FORFEIT,
        LOST,
        WON,
        WON4K
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public boolean isFirstTourney() {
        return isFirstTourney;
    }

    public GameResultEvent setFirstTourney(boolean firstTourney) {
        isFirstTourney = firstTourney;
        return this;
    }

    public GameResultEvent(Object sender) {
        super(sender);
    }

    public void setPlaySequence(PlaySequence playSequence) {
        this.playSequence = playSequence;
    }

    public PlaySequence getPlaySequence() {
        return playSequence;
    }

    public GameResultEvent setSentToFoundation(int sentToFoundation) {
        this.sentToFoundation = sentToFoundation;return this;
    }

    public int getSentToFoundation() {
        return sentToFoundation;
    }

    public GameResultEvent setLastFoundationTime(long lastFoundationTime) {
        this.lastFoundationTime = lastFoundationTime;return this;
    }

    public long getLastFoundationTime() {
        return lastFoundationTime;
    }

    public int getShuffle() {
        return shuffle;
    }

    public GameResultEvent setShuffle(int shuffle) {
        this.shuffle = shuffle;return this;
    }



    public boolean isWorldTour() {
        return isWorldTour;
    }

    public GameResultEvent setWorldTour(boolean worldTour) {
        isWorldTour = worldTour;return this;
    }

    public GameResult getPlayerResult() {
        return playerResult;
    }

    public GameResultEvent setPlayerResult(GameResult playerResult) {
        this.playerResult = playerResult;return this;
    }

    public GameResult getOpponentResult() {
        return opponentResult;
    }

    public GameResultEvent setOpponentResult(GameResult opponentResult) {
        this.opponentResult = opponentResult;return this;
    }

    public int getAiLevel() {
        return aiLevel;
    }

    public GameResultEvent setAiLevel(int aiLevel) {
        this.aiLevel = aiLevel;return this;
    }

    public boolean isAiFinished4K() {
        return aiFinished4K;
    }

    public GameResultEvent setAiFinished4K(boolean aiFinished4K) {
        this.aiFinished4K = aiFinished4K;return this;
    }

    public boolean isAiStuck() {
        return aiStuck;
    }

    public GameResultEvent setAiStuck(boolean aiStuck) {
        this.aiStuck = aiStuck;return this;
    }

    public int getAiStuckTime() {
        return aiStuckTime;
    }

    public GameResultEvent setAiStuckTime(int aiStuckTime) {
        this.aiStuckTime = aiStuckTime;return this;
    }

    public GameStatus getGameStatus() {
        return gameStatus;
    }

    public GameResultEvent setGameStatus(GameStatus gameStatus) {
        this.gameStatus = gameStatus;return this;
    }



    public int getRound() {
        return round;
    }

    public GameResultEvent setRound(int round) {
        this.round = round;return this;
    }

    public int getMagicUsed() {
        return magicUsed;
    }

    public GameResultEvent setMagicUsed(int magicUsed) {
        this.magicUsed = magicUsed;return this;
    }


    public long getTime() {
        return time;
    }

    public GameResultEvent setTime(long time) {
        this.time = time;return this;
    }

    /**
     * True only for WON or WON4K in round exactly 3; for example WON in round 2 gives false, WON4K
     * in round 3 gives true, and any round above 3 also gives false.
     */
    public boolean isTourneyWin() {
        return (gameStatus == GameStatus.WON4K || gameStatus == GameStatus.WON) && round == 3;
    }

    /**
     * FORFEIT and LOST end the run in any round, while a win ends it only through isTourneyWin; so
     * WON in round 1 returns false, and ABBANDON or a null status always returns false.
     */
    public boolean isTourneyEnd() {
        return gameStatus == GameStatus.FORFEIT || gameStatus == GameStatus.LOST || isTourneyWin();
    }

    public boolean isFtue() {
        return ftue;
    }

    public GameResultEvent setFtue(boolean value) {
        ftue = value;return this;
    }
}
