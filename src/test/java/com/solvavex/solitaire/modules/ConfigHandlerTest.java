/*
 * Checks that refreshControlObject fetches update.json from a GameServer serving the CDN
 * directory, applies its flags, and keeps the file so a later ConfigHandler reads it without
 * fetching. The update block's flags win over the top-level ones. The two flags touched are
 * restored in finally, because Config is global.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;

import com.solvavex.build.Config;
import com.solvavex.build.Feature;
import com.solvavex.build.FeatureDef;
import com.solvavex.standin.Await;
import com.solvavex.standin.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigHandlerTest {

    /** Its update.json turns storeBasedNagging on at the top level and upSellOffer off in "update". */
    private static final String CDN = "src/test/resources/control";

    @BeforeClass
    public static void startServer() throws Exception {
        // Stops any server left running and starts one that serves files from the CDN directory.
        GameServer.stop();
        GameServer.start(new File(CDN));
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @Test
    public void refreshFetchesTheControlFileKeepsItAndAppliesItsFlags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Remembers the current upsell flag so finally can put it back.
        boolean upsell = Config.enabled(FeatureDef.FT_OFFER_UPSELL);
        assertFalse(Config.enabled(FeatureDef.FT_NAGGING_STORE_CHECK));
        try {
            new ConfigHandler(context).refreshControlObject();
            // The fetch is asynchronous, so the test waits for the nagging flag before checking
            // the rest.
            Await.until(() -> Config.enabled(FeatureDef.FT_NAGGING_STORE_CHECK));
            assertFalse(Config.enabled(FeatureDef.FT_OFFER_UPSELL));

            // A new handler, built without refreshing, reads the kept copy and sees version "2.0".
            ConfigHandler later = new ConfigHandler(context);
            assertEquals("2.0", later.getConfigObject().getUpdate().getVersion());
            assertTrue(later.getConfigObject().hasUpdateConfig());
        } finally {
            Config.onConfig(Arrays.asList(new Feature(FeatureDef.FT_NAGGING_STORE_CHECK, false),
                    new Feature(FeatureDef.FT_OFFER_UPSELL, upsell)));
        }
    }
}
