package com.solvavex.solitaire.game;

import java.util.Random;

import net.mready.android.utils.Logger;

/**
 * The loaded shuffle ids: the first numValues4k of values are "4K" deals, the rest are not.
 */
public class ShuffleValues {

    /** Upper bound of the ids handed out when no list is loaded (the list format caps at 65000). */
    static final int MAX_RANDOM_ID = 65000;
    private static final Random random = new Random();

    int[] values;
    int numValues4k;

    public boolean hasData() {
        return values != null && values.length > 0;
    }

    /**
     * With a chance of percent4k % a 4K id, otherwise one of the others. A side without ids falls
     * back to the other side.
     */
    public Shuffle getRandomShuffle(int percent4k, String tag) {
        int num4k = Math.max(0, Math.min(numValues4k, values.length));
        boolean pick4k = random.nextInt(100) < percent4k;
        if (num4k == 0)
            pick4k = false;
        else if (num4k == values.length)
            pick4k = true;
        int index = pick4k ? random.nextInt(num4k) : num4k + random.nextInt(values.length - num4k);
        Shuffle shuffle = new Shuffle(pick4k, values[index]);
        Logger.d("Shuffle for", tag, percent4k, shuffle);
        return shuffle;
    }

    public static Shuffle randomShuffle() {
        return new Shuffle(false, random.nextInt(MAX_RANDOM_ID));
    }
}
