/*
 * Checks ShuffleIdHelper against the shuffle_index.csv asset: the values it loads, the fixed
 * three-shuffle set it gives while hasFixedShuffle holds, and the shuffles it picks afterwards.
 * The test reads the file itself first, so the expected values come from the asset rather than
 * from the helper.
 */
package com.solvavex.solitaire.game;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShuffleIdHelperTest {

    @Test
    public void eightTourneysTakeTheFixedDealsThenDealsFromTheAssetList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("shuffle_index.csv")));
        List<Integer> lines = new ArrayList<Integer>();
        for (String line; (line = reader.readLine()) != null && !line.isEmpty(); )
            lines.add(Integer.parseInt(line));

        ShuffleIdHelper helper = new ShuffleIdHelper(context);
        ShuffleValues values = helper.getAssetValues();
        assertEquals(lines.subList(2, lines.size()).toString(), Arrays.toString(values.values));
        assertEquals((int) lines.get(1), values.numValues4k);
        List<Integer> fourK = lines.subList(2, 2 + values.numValues4k);
        List<Integer> others = lines.subList(2 + values.numValues4k, lines.size());

        assertEquals("[23016(4K), 383(4K), 289(4K)]", Arrays.toString(helper.getFixedShuffleValues()));
        // Together with the call above, getFixedShuffleValues is called eight times and
        // hasFixedShuffle holds at each of them.
        for (int tourney = 1; tourney < 8; tourney++) {
            assertTrue(helper.hasFixedShuffle());
            for (Shuffle shuffle : helper.getFixedShuffleValues())
                assertTrue(shuffle.is4K());
        }
        // A new helper on the same context must not offer the fixed set again, so the helper's
        // progress outlives the instance.
        helper = new ShuffleIdHelper(context);
        assertFalse("the index is kept", helper.hasFixedShuffle());
        // Thirty more draws: each shuffle must come from the part of the list matching its own 4K
        // flag, and the third is never 4K.
        for (int tourney = 0; tourney < 30; tourney++) {
            Shuffle[] shuffles = helper.getFixedShuffleValues();
            for (Shuffle shuffle : shuffles)
                assertTrue(shuffle + " from its part of the list", (shuffle.is4K() ? fourK : others).contains(shuffle.getShuffle()));
            assertFalse("round 3 is never 4K by default", shuffles[2].is4K());
        }
        assertEquals(24, helper.getIndex());
    }
}
