/*
 * Pins AiLevel's static arithmetic with worked numbers and checks that the timings of AiLevel
 * instances fall as the level rises.
 */
package com.solvavex.solitaire.game.ai;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AiLevelTest {

    @Test
    public void roundLevelsChangesAndEstimatesStayWithin1To100AndFasterLevelsWaitLess() {
        // From level 17 the rounds give 14, 19 and 29; with the estimation flag the third round
        // gives 14 like the first, and results are clamped into 1 to 100, e.g. 95 gives 100 and 2
        // gives 1.
        assertEquals(14, AiLevel.firstRound(17, false));
        assertEquals(19, AiLevel.secondRound(17, false));
        assertEquals(29, AiLevel.thirdRound(17, false));
        assertEquals("estimation tourney", 14, AiLevel.thirdRound(17, true));
        assertEquals(100, AiLevel.thirdRound(95, false));
        assertEquals(1, AiLevel.firstRound(2, false));
        assertEquals(1, AiLevel.update(true));
        assertEquals(-2, AiLevel.update(false));
        // estimated(10, 15) gives 12 and estimated(10, 5) gives 5; 300 is clamped to 100 and -4 to
        // 1.
        assertEquals("halfway up", 12, AiLevel.estimated(10, 15));
        assertEquals("all the way down", 5, AiLevel.estimated(10, 5));
        assertEquals(100, AiLevel.estimated(10, 300));
        assertEquals(1, AiLevel.estimated(10, -4));

        // Neighbouring levels are compared pairwise: flip, pile-move and foundation-move times
        // strictly fall, while check-card time may stay equal but stays above zero.
        int[] levels = {1, 17, 50, 75, 100};
        for (int i = 1; i < levels.length; i++) {
            AiLevel slower = new AiLevel(levels[i - 1]), faster = new AiLevel(levels[i]);
            String at = "level " + levels[i];
            assertTrue(at, faster.getFlipTime() < slower.getFlipTime());
            assertTrue(at, faster.getPileMoveTime() < slower.getPileMoveTime());
            assertTrue(at, faster.getFoundationMoveTime() < slower.getFoundationMoveTime());
            assertTrue(at, faster.getCheckCardTime() <= slower.getCheckCardTime());
            assertTrue(at, faster.getCheckCardTime() > 0);
        }
        assertEquals(1400, new AiLevel(1).getFlipTime());
    }
}
