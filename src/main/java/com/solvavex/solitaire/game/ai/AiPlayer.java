/*
 * Plays a solitaire board as a computer opponent, one move at a time, on an Android Handler.
 * nextMove starts a new AiAction, findMove searches for a foundation move, a pile-to-pile move or
 * a deck card to place, and onMoveFound posts onPerformMove after the delay the action built up;
 * the animation's completion checks for a win and loops back into nextMove. Each search step calls
 * markTime, so a move's delay grows with the checking work done to find it. A forfeit timer, whose
 * deadline is stored on the board's player, ends the game with a stop event. start begins play,
 * and endGame stops it and unregisters from the event bus.
 */
package com.solvavex.solitaire.game.ai;

import android.os.Handler;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.ObviousMovesEvent;
import com.squareup.otto.Subscribe;

import java.util.Iterator;

import net.mready.android.utils.Logger;

public class AiPlayer {

    /**
     * Bounds in milliseconds for a random forfeit delay: 20000 to 30000.
     */
    private static final int MIN_GIVEUP_TIME = 30000 - 10000; //min 20sec
    private static final int MAX_GIVEUP_TIME = 30000;         //max 30sec

    private SolitaireBoard gameBoard;
    private Handler handler;
    private AiAction currentAction;
    private AiStatusCallback statusCallback;
    private int counterTurnCard;
    /**
     * Starts at 9 in the constructor and only grows, by one per failed foundation search, so it is
     * never zero when checkObviousMovesDone reads it.
     */
    private int counterCardsToGoUp;
    private boolean obviousMoves = false;
    private boolean playing = false;
    private boolean forfeitTimerStarted = false;
    private boolean gameOver = false;
    private int level;

    private long startTime;

    public AiPlayTiming getPlayTiming() {
        return playTiming;
    }

    AiPlayTiming playTiming;
    /**
     * Persistent search cursor and last-move flags: i and j carry over between calls, so the pile
     * scan resumes after the last pair that produced a move.
     */
    Move move = new Move(0, 0);
    private boolean moveLogs = false;
    /**
     * When true, moves are posted without the accumulated delay.
     */
    private boolean timeRun = false;
    private long executionTime;

    public SolitaireBoard getGameBoard() {
        return gameBoard;
    }

    /**
     * Receives false when the player is stuck or a move throws, and true on a win; the no-callback
     * path uses bus events instead.
     */
    public interface AiStatusCallback {
        void onFinished(boolean won, AiPlayer sender);
    }

    /**
     * Registers on the event bus, so endGame must be called to unregister. If the player already
     * has a forfeit deadline in the future, the timer is restarted for the remaining time.
     * forfeitTimerStarted is set so onGameStateChanged will not schedule a second one.
     */
    public AiPlayer(SolitaireBoard gameBoard, int level) {
        this.gameBoard = gameBoard;
        this.level = level;
        handler = new Handler();
        counterTurnCard = 0;
        counterCardsToGoUp = 9;
        GlobalEventBus.get().register(this);
        playTiming = new AiPlayTimingResult(level);
        Logger.d("AiPlayer level " + level);
        long scheduledForfeit = gameBoard.getPlayer().getScheduledForfeitUTC();
        if (scheduledForfeit > System.currentTimeMillis()) {
            forfeitTimerStarted = true;
            setupForfeitTimer(scheduledForfeit - System.currentTimeMillis());
        }
    }

    public AiPlayer setCallback(AiStatusCallback callback) {
        this.statusCallback = callback;
        return this;
    }

    /**
     * Ignored while already playing or after endGame. The first move is posted rather than run
     * inline.
     */
    public void start() {
        if (!isPlaying() && !gameOver) {
            Logger.d("Start", this, level);
            playing = true;
            startTime = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    nextMove();
                }
            });
        }
    }

    /**
     * Removes only a pending onPerformMove. An animation already running still calls back, but
     * nextMove checks playing and does nothing.
     */
    public void stop() {
        Logger.d("Stop", this, level);
        playing = false;
        handler.removeCallbacks(onPerformMove);
    }

    /**
     * gameOver makes any later start a no-op. Unregister errors are logged, not thrown, so the
     * timers are already cleared either way.
     */
    public void endGame() {
        gameOver = true;
        stop();
        stopForfeitTimer();
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    @Subscribe
    public void onGameStateChanged(GameStateChangedEvent e) {
        // Starts the forfeit countdown only when no callback is set, the stop came from another
        // board, and no timer is running yet.
        if (statusCallback == null && e.sender != gameBoard && e.state == GameStateChangedEvent.GameState.STATE_STOP && !forfeitTimerStarted) {
            // if invoked game screen player stopped
            // in background after some time AI wins
            forfeitTimerStarted = true;
            setupForfeitTimer();
        }
    }

    private void setupForfeitTimer() {
        setupForfeitTimer(0);
    }

    /**
     * When ms is not positive, the delay is random in [20000, 30000]. Otherwise ms is clamped to
     * at most 30000: 45000 becomes 30000, while 12000 stays 12000. The absolute deadline is saved
     * on the player so a new AiPlayer can resume it.
     */
    private void setupForfeitTimer(long ms) {
        long giveupTime = MIN_GIVEUP_TIME + (int) Math.round(Math.random() * (MAX_GIVEUP_TIME - MIN_GIVEUP_TIME));
        if (ms > 0) {
            giveupTime = Math.max(0, Math.min(MAX_GIVEUP_TIME, ms));
        }
        Logger.v("AI will end game in", giveupTime);
        handler.postDelayed(onForfeitGame, giveupTime);
        gameBoard.getPlayer().setScheduledForfeitUTC(System.currentTimeMillis() + giveupTime);
    }

    /**
     * Posts STOP with this player's own board as sender, which this instance's onGameStateChanged
     * ignores because of the sender check.
     */
    private Runnable onForfeitGame = new Runnable() {
        @Override
        public void run() {
            GlobalEventBus.get().post(new GameStateChangedEvent(gameBoard, GameStateChangedEvent.GameState.STATE_STOP));
        }
    };

    private void stopForfeitTimer() {
        handler.removeCallbacks(onForfeitGame);
    }

    /**
     * Writes into currentAction, so it only works after nextMove has created that action.
     */
    protected void setActionParams(CardContainer origin, CardContainer target, CardSet cards) {
        currentAction.setOriginContainer(origin);
        currentAction.setCards(cards);
        currentAction.setTargetContainer(target);
    }

    /**
     * Asks playTiming for the cost of the action and adds it to the move's delay, so the final
     * delay is the sum of every check made during the search.
     */
    protected void markTime(AiPlayTiming.TimedAction action) {
        int actionTime = playTiming.addTime(action);
        currentAction.addDelay(actionTime);
        if (moveLogs) Logger.d("foundation Move " + currentAction.getDelay());
    }

    /**
     * Milliseconds from start to the win or stuck point; it is 0 until one of those happens.
     */
    public long getExecutionTime() {
        return executionTime;
    }

    /**
     * Each move starts from delay 0 plus one BASE cost. The obvious-moves check runs after every
     * search, whether it found a move or not.
     */
    private void nextMove() {
        if (playing) {
            currentAction = new AiAction();
            currentAction.setDelay(0);
            markTime(AiPlayTiming.TimedAction.BASE);
            currentAction.setTakeCards(true);
            if (findMove()) {
                onMoveFound();
            } else {
                onStuck();
            }
            checkObviousMovesDone();
        }
    }

    /**
     * Without a callback, a pending forfeit is cancelled and fired at once. If no forfeit is
     * pending, a STUCK event is posted instead.
     */
    private void onStuck() {
        executionTime = System.currentTimeMillis() - startTime;
        Logger.d("Opponent stuck " + executionTime);
        if (statusCallback != null) {
            statusCallback.onFinished(false, this);
        } else {
            if (forfeitTimerStarted) {
                stopForfeitTimer();
                onForfeitGame.run();
            } else {
                GlobalEventBus.get().post(new GameStateChangedEvent(gameBoard, GameStateChangedEvent.GameState.STATE_STUCK));
            }
        }
    }

    /**
     * Exceptions from starting the animation or from its completion are both logged and handled as
     * stuck. A win only notifies the callback; it posts no bus event.
     */
    private Runnable onPerformMove = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                try {
                    gameBoard.performActionAnimated(currentAction, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (moveLogs) Logger.d("onActionAnimated " + currentAction.toString());
                                if (!gameBoard.checkWin()) {
                                    nextMove();
                                } else {
                                    executionTime = System.currentTimeMillis() - startTime;
                                    if (moveLogs) Logger.d("Opponent WON " + executionTime);
                                    if (statusCallback != null) {
                                        statusCallback.onFinished(true, AiPlayer.this);
                                    }
                                }
                            } catch (Exception e) {
                                AnalyticsHelper.logCrashlyticsException(e);
                                onStuck();
                            }
                        }
                    });
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                    onStuck();
                }
            }
        }
    };

    /**
     * The delay is the total from markTime calls, so slower search paths produce longer pauses
     * before the move is shown.
     */
    private void onMoveFound() {
        if (playing) {
            int delay = currentAction.getDelay();
            if (timeRun)
                handler.post(onPerformMove);
            else
                handler.postDelayed(onPerformMove, delay);
            if (level > 0 && !timeRun && moveLogs)
                Logger.d("Move found: ", currentAction);
        }
    }

    /**
     * The search order follows the previous move's kind: after a pile-to-pile move, piles and the
     * deck are tried before foundations; after a foundation move, foundations come first. When a
     * preferred chain fails, the fallback on the last line runs the same searches again, adding
     * their CARDCHECK time again.
     */
    protected boolean findMove() {
        if ((move.hadP2PMove) && (findPileToPileMove() || findSolutionInDeck())) return true;
        if ((move.hadP2FMove || move.hadD2FMove) && (findCardsToGoUp() || findPileToPileMove() || findSolutionInDeck()))
            return true;
        return findCardsToGoUp() || findPileToPileMove() || findSolutionInDeck();
    }

    public AiPlayer setTimeRun(boolean timeRun) {
        this.timeRun = timeRun;
        return this;
    }

    public boolean isTimeRun() {
        return timeRun;
    }

    /**
     * Tries each pile's top card against every foundation in index order, then the visible deck
     * card. hadP2FMove and hadD2FMove are set true on the matching move and false when that source
     * fails, which steers the next findMove.
     */
    private boolean findCardsToGoUp() {
        for (int i = 0; i < gameBoard.getPiles().size(); i++) {
            CardPile pile = gameBoard.getPiles().get(i);
            markTime(AiPlayTiming.TimedAction.CARDCHECK);
            CardSet cardSet = CardSet.withCard(pile.peekTopCard());
            if (!pile.isEmpty()) {
                for (Foundation foundation : gameBoard.getFoundations()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (foundation.canAddCards(cardSet)) {
                        markTime(AiPlayTiming.TimedAction.FOUNDATION);
                        setActionParams(pile, foundation, cardSet);
                        if (moveLogs) Logger.d("findCardsToGoUp P2F ");
                        move.hadP2FMove = true;
                        return true;
                    }
                }
            }
        }
        move.hadP2FMove = false;
        CardSet visibleDeckCard = gameBoard.getWorkingDeck().getTopVisibleCard();
        if (visibleDeckCard.single() != null) {
            markTime(AiPlayTiming.TimedAction.CARDCHECK);
            for (Foundation foundation : gameBoard.getFoundations()) {
                markTime(AiPlayTiming.TimedAction.CARDCHECK);
                if (foundation.canAddCards(visibleDeckCard)) {
                    markTime(AiPlayTiming.TimedAction.FOUNDATION);
                    setActionParams(gameBoard.getWorkingDeck().getFaceUpContainer(), foundation, visibleDeckCard);
                    if (moveLogs) Logger.d("findCardsToGoUp D2F ");
                    move.hadD2FMove = true;
                    return true;
                }
            }
            move.hadD2FMove = false;
            counterCardsToGoUp++;
            return false;
        }
        move.hadD2FMove = false;
        counterCardsToGoUp++;
        return false;
    }


    /**
     * Checks pairs (i, j) in both directions: all face-up cards of origin onto target, then
     * target's onto origin. The outer loop runs twice. The first pass goes from the saved cursor
     * to the end; the second restarts at 0,0, so pairs before the cursor also get checked. The
     * origin index stops one short of the last pile, so the last pile is moved only through the
     * reverse direction.
     */
    private boolean findPileToPileMove() {
        for (int counter = 2; counter > 0; counter--) {
            while (move.i < gameBoard.getPiles().size() - 1) {
                CardPile origin = gameBoard.getPiles().get(move.i);
                // Resets a cursor column left past the end, for example by nextP2P's fixed bound
                // of 7.
                move.j = move.j >= gameBoard.getPiles().size() ? 0 : move.j;
                while (move.j < gameBoard.getPiles().size()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (move.i == move.j) {
                        move.j++;
                        continue;
                    }
                    CardPile target = gameBoard.getPiles().get(move.j);
                    if (!origin.isEmpty() && target.canAddCards(origin.getFaceUpCards())) {
                        // skip moving a fully uncovered pile starting with a king onto an empty pile
                        boolean valid = !target.isEmpty() || !origin.getFaceDownCards().isEmpty() || origin.getFaceUpCards().getFirst().getValue() != CardValue.KING;
                        if (valid) {
                            markPileTime();
                            setActionParams(origin, target, origin.getFaceUpCards());
                            if (moveLogs) Logger.d("P2P " + move.i + " " + move.j);
                            move.nextP2P();
                            return true;
                        }
                    }
                    if (!target.isEmpty() && origin.canAddCards(target.getFaceUpCards())) {
                        // skip moving a fully uncovered pile starting with a king onto an empty pile
                        boolean valid = !origin.isEmpty() || !target.getFaceDownCards().isEmpty() || target.getFaceUpCards().getFirst().getValue() != CardValue.KING;
                        if (valid) {
                            markPileTime();
                            setActionParams(target, origin, target.getFaceUpCards());
                            if (moveLogs) Logger.d("P2P reverse " + move.i + " " + move.j);
                            move.nextP2P();
                            return true;
                        }
                    }
                    move.j++;
                }
                move.i++;
            }
            // Rewinds the cursor for the second pass. After two failed passes it is left at 0,0.
            move.i = 0;
            move.j = 0;
        }
        move.hadP2PMove = false;
        return false;
    }

    /**
     * Adds the PILE cost twice to the current action's delay.
     */
    private void markPileTime() {
        markTime(AiPlayTiming.TimedAction.PILE);
        if (Config.enabled(FeatureDef.FT_AI_PLAY_TIME_BOOST)) {
        }
        markTime(AiPlayTiming.TimedAction.PILE);
    }


    /**
     * Walks the deck by really turning cards on the board, checking each visible card against the
     * foundations, then against the piles. Every turn adds FLIP and CARDCHECK time and increments
     * counterTurnCard.
     */
    private boolean findSolutionInDeck() {
        int initialTopIndex = gameBoard.getWorkingDeck().getFaceUpContainer().getAllCards().size();
        boolean firstRun = true;
        boolean deckReset = false;
        while (true) {
            CardSet visibleDeckCard = gameBoard.getWorkingDeck().getTopVisibleCard();
            if (visibleDeckCard.single() != null) {
                markTime(AiPlayTiming.TimedAction.CARDCHECK);
                for (Foundation foundation : gameBoard.getFoundations()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (foundation.canAddCards(visibleDeckCard)) {
                        markTime(AiPlayTiming.TimedAction.FOUNDATION);
                        setActionParams(gameBoard.getWorkingDeck().getFaceUpContainer(), foundation, visibleDeckCard);
                        if (moveLogs) Logger.d("findSolutionInDeck D2F ");
                        return true;
                    }
                }
                for (CardPile pile : gameBoard.getPiles()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (pile.canAddCards(visibleDeckCard)) {
                        markPileTime();
                        setActionParams(gameBoard.getWorkingDeck().getFaceUpContainer(), pile, visibleDeckCard);
                        if (moveLogs) Logger.d("findSolutionInDeck D2P ");
                        return true;
                    }
                }
            }

            // stop once the whole deck has been cycled through without finding a move
            if (!firstRun && deckReset
                    && gameBoard.getWorkingDeck().getFaceUpContainer().getAllCards().size() >= initialTopIndex) {
                return false;
            }

            if (!gameBoard.getWorkingDeck().turnCard(false)) {
                deckReset = true;
            }
            markTime(AiPlayTiming.TimedAction.FLIP);
            markTime(AiPlayTiming.TimedAction.CARDCHECK);
            counterTurnCard++;
            firstRun = false;
        }
    }

    /**
     * Posts ObviousMovesEvent once per player, after the first deck flip. The event goes through
     * the handler, so it is delivered after the current move's processing.
     */
    private void checkObviousMovesDone() {
        if (counterTurnCard != 0 && counterCardsToGoUp != 0 && !obviousMoves) {
            obviousMoves = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GlobalEventBus.get().post(new ObviousMovesEvent(AiPlayer.this));
                }
            });
        }
    }

    /**
     * Holds the pile-scan cursor and flags describing the previous move's kind.
     */
    private class Move {
        int i = 0;
        int j = 0;
        boolean hadP2FMove = false;
        boolean hadD2FMove = false;
        boolean hadD2PMove = false;
        boolean hadP2PMove = false;

        private Move(int i, int j) {
            this.i = i;
            this.j = j;
        }

        /**
         * Advances the cursor past the pair just used, wrapping at 7. Example: i=3, j=6 gives j=7,
         * which wraps to j=0, i=4; i=6, j=6 wraps to 0,0.
         */
        public void nextP2P() {
            j++;
            if (j >= 7) {
                j = 0;
                i++;
            }
            if (i >= 7) {
                i = 0;
                j = 0;
            }
            this.hadP2PMove = true;
        }
    }
}
