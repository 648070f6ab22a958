package com.solvavex.solitaire.game;

import com.solvavex.async.AsyncCallback;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.ai.AiPlayTimingResult;
import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.models.Player;

import net.mready.android.utils.Logger;

/**
 * Lets an AI play a deal alone, in time-run mode (no waiting), to record its timed steps; or plays
 * every loaded deal in turn. Must run on the main thread (AiPlayer needs a Looper and the bus).
 */
public class PlaySequence {

    private final int level;
    private final int maxLevel;
    private final AsyncCallback<AiPlayTimingResult> callback;
    private int shuffleId;
    private ShuffleValues values;
    private int index;
    private int won;
    private AiPlayTimingResult result;

    public PlaySequence(int shuffleId, int level, AsyncCallback<AiPlayTimingResult> callback) {
        this(shuffleId, level, AiLevel.MAX_LEVEL, callback);
    }

    /**
     * @param maxLevel the highest level the result's estimate may give
     */
    public PlaySequence(int shuffleId, int level, int maxLevel, AsyncCallback<AiPlayTimingResult> callback) {
        this.shuffleId = shuffleId;
        this.level = level;
        this.maxLevel = maxLevel;
        this.callback = callback;
    }

    public PlaySequence(ShuffleValues values, int level, AsyncCallback<AiPlayTimingResult> callback, int startIndex) {
        this(0, level, AiLevel.MAX_LEVEL, callback);
        this.values = values;
        this.index = startIndex;
    }

    public void start() {
        play(shuffleId, false);
    }

    /**
     * Plays the loaded deals from the start index on, one after the other; the callback gets the
     * last result.
     */
    public void startAllShuffles() {
        if (values != null && values.hasData() && index < values.values.length)
            play(values.values[index], true);
        else
            finish(null);
    }

    private void play(final int id, final boolean all) {
        Deck deck = new Deck();
        deck.shuffle(id);
        SolitaireBoard board = new SolitaireBoard(new Player("PlaySequence"));
        board.initBoard(deck);
        new AiPlayer(board, level).setTimeRun(true).setCallback(new AiPlayer.AiStatusCallback() {
            @Override
            public void onFinished(boolean hasWon, AiPlayer sender) {
                sender.endGame();
                AiPlayTimingResult timing = (AiPlayTimingResult) sender.getPlayTiming();
                timing.setMaxLevel(maxLevel);
                if (hasWon)
                    won++;
                Logger.d("PlaySequence shuffle", id, "won", hasWon, "foundation cards", timing.getFoundationCards(), "ms", sender.getExecutionTime());
                if (all && ++index < values.values.length) {
                    play(values.values[index], true);
                } else {
                    finish(timing);
                }
            }
        }).start();
    }

    private void finish(AiPlayTimingResult timing) {
        result = timing;
        Logger.d("PlaySequence done, won", won);
        if (callback != null)
            callback.onFinish(timing);
    }

    /**
     * The timing of the last deal played; null until it has finished.
     */
    public AiPlayTimingResult getResult() {
        return result;
    }
}
