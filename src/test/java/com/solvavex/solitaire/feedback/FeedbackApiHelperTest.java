/*
 * Checks that feedback the server cannot take is kept as a draft. The test subscribes to the
 * global event bus and stops GameServer before sending. It waits for two RequestPending events,
 * then reads the message and email back from the feedback prefs.
 */
package com.solvavex.solitaire.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.events.RequestPending;
import com.solvavex.solitaire.models.User;
import com.solvavex.standin.Await;
import com.solvavex.standin.GameServer;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackApiHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onPending in the order the bus posts the events.
     */
    private final List<RequestPending> pending = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @Subscribe
    public void onPending(RequestPending e) {
        pending.add(e);
    }

    @Test
    public void feedbackThatCannotBeSentIsKeptAsTheDraft() throws Exception {
        // Resets the global bus first, then registers this test so it gets only the events posted
        // from here on.
        GlobalEventBus.onDestroy();
        GlobalEventBus.get().register(this);
        // With the server stopped, the request cannot succeed.
        GameServer.stop();
        try {
            FeedbackApiHelper.makeFeedbackRequest(context, FeedbackApiHelper.getData(new User(context), context, "retry me", "ann@mail.test"));
            Await.until(() -> pending.size() == 2);
        } finally {
            // Restarted in finally so the server is up for the stop in @AfterClass even if the
            // wait fails.
            GameServer.start();
        }
        // The first event marks the request as started (not done); the second marks it done
        // without success.
        assertFalse(pending.get(0).done);
        assertTrue(pending.get(1).done);
        assertFalse(pending.get(1).success);
        SharedPreferences drafts = context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        assertEquals("retry me", drafts.getString("message", null));
        assertEquals("ann@mail.test", drafts.getString("email", null));
    }
}
