package com.solvavex.solitaire.game;

/**
 * A deal id; is4K marks deals the AI can win.
 */
public class Shuffle {

    private final boolean is4K;
    private final int shuffle;

    public Shuffle(boolean is4K, int shuffle) {
        this.is4K = is4K;
        this.shuffle = shuffle;
    }

    public int getShuffle() {
        return shuffle;
    }

    public boolean is4K() {
        return is4K;
    }

    @Override
    public String toString() {
        return shuffle + (is4K ? "(4K)" : "");
    }
}
