/*
 * Turns an AI skill level into move timings and adjusts levels between rounds and games. A level
 * indexes four timing tables, each scaled by its own multiplier and converted to milliseconds, and
 * levels past the tables shrink the last entry. Static helpers shift a base level for each of
 * three rounds, clamp any level to 1..100, give the level change after a win or loss, and blend a
 * user level with an estimate.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;

import net.mready.android.utils.Logger;

public class AiLevel {

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 100;
    public static final int MAX_LEVEL_ESTIMATE = 50;
    public static final int DEFAULT = 17;

    public static final IntegerDimension MODIFIER_FINAL_ESTIMATE;
    public static final IntegerDimension FIXED_FINAL_ESTIMATE;

    static {
        MODIFIER_FINAL_ESTIMATE = new IntegerDimension(DimensionDef.DimensionId.ai_level, DimensionDef.IntegerKey.startingLevelAlteration);
        FIXED_FINAL_ESTIMATE = new IntegerDimension(DimensionDef.DimensionId.ai_level, DimensionDef.IntegerKey.useDefaultValue);
    }

    private final static float MODIFIER_ESTIMATE = 0.5f;

    private int level;

    private static final float FLIP_MULTIPLIER = 0.7f;
    private static final float FOUNDATION_MOVE_MULTIPLIER = 0.5f;
    private static final float PILE_MOVE_MULTIPLIER = 1.0f;
    private static final float CHECK_CARD_MULTIPLIER = 0.1f;
    private static final int LEVEL_CHANGE_WIN = 1;
    private static final int LEVEL_CHANGE_WIN_ESTIMATE = -10;
    private static final int LEVEL_CHANGE_LOSE = -2;
    private static final int LEVEL_CHANGE_LOSE_ESTIMATE = -6;

    /**
     * Added to a base level for rounds one, two and three; base 17 gives 14, 19 and 29, or 14, 19
     * and 14 with the fixed variant, each clamped to 1..100, so base 99 in round three gives 100.
     */
    private static final int[] LEVEL_MODIFIER = {-3, 2, 12};
    private static final int[] LEVEL_MODIFIER_FIXED = {-3, 2, -3};

    /**
     * Seconds per level, indexed directly by level: 51 entries cover levels 0..50, entry 0 is
     * skipped once setLevel has clamped to at least 1, and values fall as the level rises.
     */
    private static final float[] flipTimings_50 =
            {0, 2.0f, 2.0f, 1.9f, 1.9f, 1.8f, 1.8f, 1.8f, 1.7f, 1.7f, 1.7f, 1.6f, 1.6f, 1.6f,
                    1.5f, 1.5f, 1.5f, 1.4f, 1.4f, 1.4f, 1.3f, 1.3f, 1.3f, 1.2f, 1.1f, 1.0f, 0.9f, 1.0f,
                    0.9f, 0.9f, 0.8f, 0.8f, 0.8f, 0.8f, 0.7f, 0.7f, 0.7f, 0.7f, 0.6f, 0.6f, 0.6f, 0.6f,
                    0.6f, 0.6f, 0.5f, 0.5f, 0.4f, 0.4f, 0.4f, 0.3f, 0.3f};


    private static final float[] pileMoveTimings_50 =
            {0, 2.0f, 2.0f, 1.9f, 1.9f, 1.8f, 1.8f, 1.8f, 1.7f, 1.7f, 1.7f, 1.6f, 1.6f, 1.6f,
                    1.5f, 1.5f, 1.5f, 1.4f, 1.4f, 1.4f, 1.3f, 1.3f, 1.2f, 1.2f, 1.1f, 1.0f, 1.0f, 1.0f, 0.9f, 0.9f,
                    0.8f, 0.8f, 0.7f, 0.7f, 0.7f, 0.7f, 0.6f, 0.6f, 0.6f,
                    0.6f, 0.6f, 0.5f, 0.5f, 0.5f, 0.5f, 0.4f, 0.4f, 0.4f, 0.3f, 0.3f, 0.3f};


    private static final float[] foundationMoveTimings_50 =
            {0, 2.0f, 2.0f, 1.9f, 1.9f, 1.8f, 1.8f, 1.8f, 1.7f, 1.7f, 1.7f, 1.6f, 1.6f, 1.6f,
                    1.5f, 1.5f, 1.5f, 1.4f, 1.4f, 1.4f, 1.3f, 1.3f, 1.2f, 1.2f, 1.1f, 1.0f, 1.0f, 1.0f, 0.9f, 0.9f, 0.8f, 0.8f,
                    0.8f, 0.7f, 0.7f, 0.6f, 0.6f, 0.6f, 0.6f, 0.5f, 0.5f, 0.5f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f,
                    0.3f, 0.3f, 0.3f, 0.3f};


    private static final float[] checkCardTimings_50 =
            {0, 2.0f, 2.0f, 1.9f, 1.9f, 1.8f, 1.8f, 1.8f, 1.7f, 1.7f, 1.7f, 1.6f, 1.6f, 1.6f,
                    1.5f, 1.5f, 1.5f, 1.4f, 1.4f, 1.4f, 1.4f, 1.4f, 1.4f, 1.3f, 1.2f, 1.0f, 0.9f, 0.8f, 0.8f, 0.7f, 0.6f, 0.5f,
                    0.5f, 0.5f, 0.4f, 0.4f, 0.4f, 0.3f, 0.3f, 0.3f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f};

    /**
     * Stores the level unclamped, unlike setLevel; getTiming indexes the tables with it, so it
     * must not be negative.
     */
    public AiLevel(int level) {
        this.level = level;
    }

    public int getBaseDelay() {
        return 100; // 0.1s
    }

    public static int firstRound(int level, boolean fixed) {
        return roundLevel(level, fixed ? LEVEL_MODIFIER_FIXED : LEVEL_MODIFIER, 0);
    }

    public static int secondRound(int level, boolean fixed) {
        return roundLevel(level, fixed ? LEVEL_MODIFIER_FIXED : LEVEL_MODIFIER, 1);
    }

    public static int thirdRound(int level, boolean fixed) {
        return roundLevel(level, fixed ? LEVEL_MODIFIER_FIXED : LEVEL_MODIFIER, 2);
    }

    private static int roundLevel(int level, int[] levelModifier, int index) {
        return checkLevel(levelModifier[index] + level);
    }

    public static int checkLevel(int level) {
        return Math.max(Math.min(level, AiLevel.MAX_LEVEL), AiLevel.MIN_LEVEL);
    }

    /**
     * Multiplier times table seconds times 1000 gives milliseconds, truncated by the int cast;
     * level 17 gives 0.7 × 1.4 s, about 980 ms.
     */
    public int getFlipTime() {
        return (int) (FLIP_MULTIPLIER * getTiming(level, flipTimings_50) * 1000);
    }

    public int getFoundationMoveTime() {
        return (int) (FOUNDATION_MOVE_MULTIPLIER * getTiming(level, foundationMoveTimings_50) * 1000);
    }

    /**
     * With a multiplier of 1.0 this is the table value in milliseconds, e.g. 1400 at level 17.
     */
    public int getPileMoveTime() {
        return (int) (PILE_MOVE_MULTIPLIER * getTiming(level, pileMoveTimings_50) * 1000);
    }

    public int getCheckCardTime() {
        return (int) (CHECK_CARD_MULTIPLIER * getTiming(level, checkCardTimings_50) * 1000);
    }

    /**
     * Example: level 60 on the flip table gives 0.3 × (1 - (60 - 51) / 100) = 0.273 s, and level
     * 100 gives 0.3 × 0.51.
     */
    private float getTiming(int level, float[] levels) {
        if (level < levels.length) {
            return levels[level];
        } else {
            // beyond the table, shrink the last timing by 1% per extra level
            return levels[levels.length - 1] * (1f - (level - levels.length) / 100f);
        }
    }

    /**
     * Returns the level delta: +1 after a win, -2 after a loss.
     */
    public static int update(boolean victory) {
        return victory ? LEVEL_CHANGE_WIN : LEVEL_CHANGE_LOSE;
    }

    public AiLevel setLevel(int level) {
        this.level = checkLevel(level);
        return this;
    }

    public int level() {
        return level;
    }

    /**
     * Moves only halfway toward a higher estimate but adopts a lower one outright: user 20 with
     * estimate 30 gives 20 + (int)(10 × 0.5) = 25, while estimate 15 gives 15, both clamped to
     * 1..100.
     */
    public static int estimated(int userLevel, int estimatedNextLevel) {
        if (estimatedNextLevel > userLevel) {
            int levelDiff = Math.abs(estimatedNextLevel - userLevel);
            return checkLevel(userLevel + (int) (levelDiff * MODIFIER_ESTIMATE));
        } else {
            return checkLevel(estimatedNextLevel);
        }
    }

    /**
     * Logs the raw table seconds for every level 1..100; because it goes through setLevel, the
     * instance is left at level 100 afterwards.
     */
    public void listAllTables() {

        for (int i = MIN_LEVEL; i <= MAX_LEVEL; i++) {
            setLevel(i);
            Logger.d(i + " flipTime " + getTiming(level, flipTimings_50)
                    + " found " + getTiming(level, foundationMoveTimings_50)
                    + " pile " + getTiming(level, pileMoveTimings_50)
                    + " card " + getTiming(level, checkCardTimings_50));
        }
    }
}
