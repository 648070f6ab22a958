package com.solvavex.solitaire.game.ai;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the AI's timed steps, with a snapshot of the counts at each foundation move, so the time
 * the same play would take can be worked out for any level.
 */
public class AiPlayTimingResult extends AiPlayTiming {

    private static final int STEPS = TimedAction.values().length;

    private final AiLevel aiLevel;
    private final int[] counts = new int[STEPS];
    private final List<int[]> foundationCounts = new ArrayList<int[]>();
    private int maxLevel = AiLevel.MAX_LEVEL;

    public AiPlayTimingResult(int level) {
        aiLevel = new AiLevel(level);
    }

    @Override
    public int addTime(TimedAction action) {
        counts[action.ordinal()]++;
        if (action == TimedAction.FOUNDATION)
            foundationCounts.add(counts.clone());
        return stepTime(aiLevel, action);
    }

    private static int stepTime(AiLevel level, TimedAction action) {
        switch (action) {
            case CARDCHECK:
                return level.getCheckCardTime();
            case FOUNDATION:
                return level.getFoundationMoveTime();
            case PILE:
                return level.getPileMoveTime();
            case FLIP:
                return level.getFlipTime();
            default:
                return level.getBaseDelay();
        }
    }

    /**
     * Milliseconds an AI of the level would need for the recorded steps in counts.
     */
    private static long timeAt(int level, int[] counts) {
        AiLevel aiLevel = new AiLevel(level);
        long ms = 0;
        for (TimedAction action : TimedAction.values())
            ms += (long) counts[action.ordinal()] * stepTime(aiLevel, action);
        return ms;
    }

    public int getFoundationCards() {
        return foundationCounts.size();
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    /**
     * The level (1..max level) whose AI would have sent the player's number of cards to the
     * foundations in the time the player took for the last one. With no card sent, the whole game
     * is compared with the AI's first card. If the player sent more cards than the AI did, the
     * player's time is scaled down to the AI's count. Without any AI foundation move the level
     * this run was played at is returned.
     */
    public int getEstimatedAiLevel(long gameDurationMs, int foundationCards, float lastFoundationCardMs) {
        if (foundationCounts.isEmpty())
            return aiLevel.level();
        float playerMs = foundationCards > 0 ? lastFoundationCardMs : gameDurationMs;
        int cards = Math.max(1, foundationCards);
        int k = Math.min(cards, foundationCounts.size());
        playerMs = playerMs * k / cards;
        int[] steps = foundationCounts.get(k - 1);
        int best = AiLevel.MIN_LEVEL;
        long bestDiff = Long.MAX_VALUE;
        for (int level = AiLevel.MIN_LEVEL; level <= maxLevel; level++) {
            long diff = Math.abs(timeAt(level, steps) - (long) playerMs);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = level;
            }
        }
        return best;
    }
}
