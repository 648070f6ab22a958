/*
 * Each test saves the global configuration with SavedConfig before it runs and restores it
 * afterwards. Listener records every ConfigChangeEvent posted on the global bus while the test
 * runs. cache writes a control JSON string under the "control" key of the "control" preferences,
 * where ConfigHandler reads it. The cases covered are a cached file applied when the activity is
 * created, a malformed file that changes no flag, and a resources file that sets tuning values.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.SavedConfig;
import com.solvavex.solitaire.events.ConfigChangeEvent;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.standin.GameServer;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Applying the control file (CDN "update.json", cached in the "control" preferences) and Swrve tuning;
 * ConfigHandlerTest fetches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlConfigTest {

    private SavedConfig saved;
    private Context context;
    private final List<ConfigChangeEvent> changes = new ArrayList<>();

    /**
     * An inner, non-static class so it can add to this test's changes list. It is registered in
     * save and unregistered in restore.
     */
    public class Listener {
        @Subscribe
        public void onConfigChange(ConfigChangeEvent event) {
            changes.add(event);
        }
    }

    private final Listener listener = new Listener();
    private Bus bus;

    /** App classes keep the server address they first read: let them read the stand-in's. */
    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @Before
    public void save() {
        saved = SavedConfig.save();
        context = RuntimeEnvironment.getApplication();
        bus = GlobalEventBus.get();
        bus.register(listener);
    }

    @After
    public void restore() {
        saved.restore();
        bus.unregister(listener);
    }

    private void cache(String control) {
        // commit writes synchronously, so the value is stored before any handler reads it.
        context.getSharedPreferences("control", Context.MODE_PRIVATE).edit().putString("control", control).commit();
    }

    @Test
    public void theCachedControlFileIsAppliedWhenTheActivityStartsItsUpdateBlockWinning() {
        // The flags list turns on syncDataOnServerV2 and openGraphStory and holds one entry
        // without a name. The update block turns openGraphStory off again. After create, upload is
        // on, the OG story is off, and two change events have been posted; the first carries 2
        // features because the nameless entry is dropped.
        cache("{\"features\":{\"flags\":[{\"name\":\"syncDataOnServerV2\",\"enabled\":true},{\"enabled\":true},"
                + "{\"name\":\"openGraphStory\",\"enabled\":true}]},"
                + "\"update\":{\"version\":\"1.0.5\",\"config\":[{\"name\":\"openGraphStory\",\"enabled\":false}]}}");
        assertFalse(Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        try {
            assertTrue(Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD));
            assertFalse(Config.enabled(FeatureDef.FT_FB_OG_STORY));
            assertEquals(2, changes.size());
            assertEquals("the nameless entry is skipped", 2, changes.get(0).features.size());
            assertEquals("1.0.5", controller.get().getControlHandler().getConfigObject().getUpdate().getVersion());
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void anUnreadableControlFileChangesNoFlag() {
        // The JSON lacks its closing brace. The handler still returns a config object, but the
        // upload flag stays off.
        cache("{\"features\":{\"flags\":[{\"name\":\"syncDataOnServerV2\",\"enabled\":true}]");
        ConfigHandler handler = new ConfigHandler(context);
        handler.applyConfiguration();
        assertNotNull(handler.getConfigObject());
        assertFalse(Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD));
    }

    @Test
    public void swrveResourcesTuneTheDimensionsOfTheirIds() throws Exception {
        // The file's bytes are saved first and written back in finally, so the rewrite does not
        // outlast the test.
        File file = new File("stubs/data/swrve_resources.json");
        byte[] original = Files.readAllBytes(file.toPath());
        try {
            // One entry names no known dimension. The other two must still apply: "3" is read as
            // the integer 3, and the comma list is split into two entries.
            Files.write(file.toPath(), ("{\"noSuchDimension\":{\"x\":\"1\"},"
                    + "\"ftueTourney\":{\"minTourneysWon\":\"3\"},"
                    + "\"navigationFlow\":{\"tourneyEndFlowLose\":\"leaderboard,share\"}}")
                    .getBytes(StandardCharsets.UTF_8));
            new ConfigHandler(context).applyConfiguration();
            assertEquals(3, TourneyHelper.MIN_TOURNEYS_WON_FTUE_DURATION.get());
            assertArrayEquals(new String[]{"leaderboard", "share"}, NavDef.FLOW_TOURNEY_END_LOSE.getArray());
        } finally {
            Files.write(file.toPath(), original);
        }
    }
}
