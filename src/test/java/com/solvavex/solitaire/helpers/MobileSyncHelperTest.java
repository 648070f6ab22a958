/*
 * Tests the mobile sync flow with both data-sync feature flags on and a user marked as registered.
 * Each UserDetailsChangedEvent triggers a sync. The first sync posts a queryOnly request and then
 * uploads the device totals. Later syncs send the pending MobileSyncHistory events as deltas and
 * write the server's sums back into TourneyHelper. A sync that fails keeps its events for the next
 * one. The flags are switched off again in the finally block, since they are global.
 */
package com.solvavex.solitaire.helpers;

import android.app.Activity;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.Feature;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.magic.GoogleMagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.sync.MobileSyncHistory;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.tourney.stats.StatsHandler;
import com.solvavex.standin.Await;
import com.solvavex.standin.GameServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MobileSyncHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    /**
     * Switches the upload and download flags together.
     */
    private static void flags(boolean on) {
        Config.onConfig(Arrays.asList(new Feature(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD, on),
                new Feature(FeatureDef.FT_FACEBOOK_DATA_SYNC_DOWNLOAD, on)));
    }

    /**
     * Parses the JSON carried in the form's "data" field.
     */
    private static JSONObject data(Map<String, String> form) throws Exception {
        return new JSONObject(form.get("data"));
    }

    @Test
    public void aRegisteredUserIsQueriedThenUploadsDeviceTotalsThenPendingEventsAndGetsTheSumsAndAFailedSyncsEventsGoNextTime() throws Exception {
        GameServer.clear();
        GlobalEventBus.onDestroy();
        flags(true);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        try {
            new User(activity).setFacebookId("777");
            // Marking the user as registered makes the first sync start with a query.
            MobileSyncHelper.setUserRegistered(activity, true, "777");
            TourneyHelper tourneys = new TourneyHelper(activity);
            tourneys.setGamesPlayed(5);
            tourneys.setTotalTourneyWins(3);
            MobileSyncHelper sync = new MobileSyncHelper(new GoogleMagicHelper(activity));
            StatsHandler sender = new StatsHandler(activity);
            MobileSyncHistory history = MobileSyncHistory.getInstance(activity);
            // The history is a shared instance; its last-sent events are cleared so the first sync
            // carries none from earlier.
            history.eventDataSource.getAllEvents();
            history.eventDataSource.clearLastSentEvents();

            GlobalEventBus.get().post(new UserDetailsChangedEvent(sender));
            // The first sync makes two posts: the query with the user's id, then the upload of the
            // 5 games played on the device.
            Await.until(() -> MobileSyncHelper.getUserHasData(activity) == MobileSyncHelper.HAS_ANY_DATA);
            List<Map<String, String>> posted = GameServer.getPosted("/api/v1/MobileSync");
            assertEquals(2, posted.size());
            assertEquals("true", posted.get(0).get("queryOnly"));
            assertEquals("777", posted.get(0).get("fbID"));
            assertEquals(5, data(posted.get(1)).getInt("games_played"));

            // Two games and one tourney win are queued as separate events. The sync sends them
            // summed: games_played 2 and tourney_wins 1. The server's sums then set the totals to
            // 5 + 2 = 7 games and 3 + 1 = 4 wins, and the event store is emptied.
            history.sendEvent(MobileSyncHistory.GAMES_PLAYED, 1);
            history.sendEvent(MobileSyncHistory.GAMES_PLAYED, 1);
            history.sendEvent(MobileSyncHistory.TOURNEY_WINS, 1);
            // Advances the main looper by REQUESTS_INTERVAL_DELAY so the next sync is not held
            // back by the request interval.
            ShadowLooper.idleMainLooper(MobileSyncHelper.REQUESTS_INTERVAL_DELAY, TimeUnit.MILLISECONDS);
            GlobalEventBus.get().post(new UserDetailsChangedEvent(sender));
            Await.until(() -> tourneys.getGamesPlayed() == 7);
            JSONObject sent = data(GameServer.getPosted("/api/v1/MobileSync").get(2));
            assertEquals(2, sent.getInt("games_played"));
            assertEquals(1, sent.getInt("tourney_wins"));
            assertEquals(4, tourneys.getTotalTourneyWins());
            assertEquals(0, history.eventDataSource.getAllEvents().size());

            // a sync that fails (the server is down) keeps its events for the next one
            history.sendEvent(MobileSyncHistory.GAMES_PLAYED, 1);
            // With the server down, the sync fails. Await waits until canMakeRequest is true
            // again, meaning that attempt has finished. After restarting, the kept event is sent:
            // 7 + 1 = 8.
            GameServer.stop();
            ShadowLooper.idleMainLooper(MobileSyncHelper.REQUESTS_INTERVAL_DELAY, TimeUnit.MILLISECONDS);
            GlobalEventBus.get().post(new UserDetailsChangedEvent(sender));
            Await.until(() -> sync.canMakeRequest);
            GameServer.start();
            GlobalEventBus.get().post(new UserDetailsChangedEvent(sender));
            Await.until(() -> tourneys.getGamesPlayed() == 8);

            sync.onDestroy();
            sender.unregister();
            // After onDestroy and unregister, the stored data state ends at QUERY_ONLY.
            assertEquals(MobileSyncHelper.QUERY_ONLY, MobileSyncHelper.getUserHasData(activity));
        } finally {
            flags(false);
        }
    }
}
