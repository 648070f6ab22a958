/*
 * Checks the update prompt against the local GameServer serving a CDN control file that names a
 * newer version. Once the control file's update entry is loaded, Nagging allows one prompt a day.
 * Moving the stored last_show time back one day allows the next.
 */
package com.solvavex.solitaire.behaviour.update;

import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.standin.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.solvavex.solitaire.MoneyKit.await;
import static com.solvavex.solitaire.MoneyKit.backDate;
import static com.solvavex.solitaire.MoneyKit.finish;
import static com.solvavex.solitaire.MoneyKit.launch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NaggingTest {

    /** Its CDN control file names version 1.1; the app is 1.0. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Serves the files under src/test/resources/cdn for the whole class.
        GameServer.start(new File("src/test/resources/cdn"));
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @After
    public void end() {
        // Ends the launched activities so that none stays on the event bus for the next test.
        finish();
    }

    @Test
    public void cdnControlNamingANewerVersionPromptsOnceADay() throws Exception {
        MainActivity activity = launch();
        // The control file arrives in the background; await idles the main looper for up to 10 s
        // until its update entry is set.
        assertTrue("control file loaded", await(() -> activity.getControlHandler().getConfigObject().getUpdate() != null));
        Nagging nagging = Nagging.get(activity);
        // The first allowed check records the show, so a second check the same day is refused;
        // true (after a game) is refused too.
        assertTrue(nagging.canShowNagging(false));
        assertFalse("once a day", nagging.canShowNagging(false));
        assertFalse("not after games without displayNaggingOnEndGame", nagging.canShowNagging(true));
        // One day back on last_show allows the prompt again.
        backDate(activity, Nagging.PREFS, "last_show", 1);
        assertTrue(nagging.canShowNagging(false));
    }
}
