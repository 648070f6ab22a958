package com.solvavex.solitaire.game.ftue;

import android.content.Context;

import com.solvavex.solitaire.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** First-time tips: each shows once, and what was shown is kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class FtueHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FtueHelper ftue = new FtueHelper(context);

    /** The tips are shared by every helper of the process: leave them unseen. */
    @Before
    @After
    public void unseen() {
        ftue.getEntity(R.id.btnHint).setConsumed(false);
        ftue.getEntity(R.id.btnSettings).setConsumed(false);
    }

    @Test
    public void aTipIsConsumedOnceAndRemainsSoAfterARestart() {
        assertTrue(ftue.consumeClick(R.id.btnHint));
        assertFalse(ftue.consumeClick(R.id.btnHint));
        assertFalse("no tip for this view", ftue.consumeClick(R.id.btnClose));
        assertEquals(context.getString(R.string.ftue_message_button_hint), ftue.getMessage(R.id.btnHint));

        ftue.getEntity(R.id.btnHint).setConsumed(false); // as a new process starts
        new FtueHelper(context);
        assertTrue(ftue.getEntity(R.id.btnHint).isConsumed());
        assertFalse(ftue.getEntity(R.id.btnSettings).isConsumed());
        assertTrue(ftue.isAttachedToMenu(ftue.getEntity(R.id.btnSettings)));
        assertFalse(ftue.isAttachedToMenu(ftue.getEntity(R.id.btnHint)));
    }
}
