/*
 * Checks how the installed app version is compared with the store version. check writes a
 * store_version into the data that GameServer serves, runs checkUpdatedVersion with the package
 * name and installed version, and waits for an UpdateAvailableEvent. It then hands the event's
 * sender, an OutdatedResponse, to updateLiveVersion, which records the status that isOutdated
 * reads. The served data is restored once the class has run.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.events.UpdateAvailableEvent;
import com.solvavex.standin.Await;
import com.solvavex.standin.GameServer;
import com.solvavex.standin.ServerData;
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
public class GooglePlayStoreHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<UpdateAvailableEvent> updates = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerData.restore();
        GameServer.stop();
    }

    @Subscribe
    public void onUpdate(UpdateAvailableEvent e) {
        updates.add(e);
    }

    /** The store check as MainActivity runs it. */
    private GooglePlayStoreHelper.OutdatedResponse check(String storeVersion) throws Exception {
        ServerData.write("{\"store_version\":\"" + storeVersion + "\"}");
        // Clearing first makes Await wait for this call's event, not one left over from an earlier
        // check.
        updates.clear();
        GooglePlayStoreHelper.checkUpdatedVersion(context.getPackageName(), Utils.getAppVersionName(context));
        Await.until(() -> !updates.isEmpty());
        GooglePlayStoreHelper.updateLiveVersion(context, updates.get(0).sender);
        return (GooglePlayStoreHelper.OutdatedResponse) updates.get(0).sender;
    }

    @Test
    public void aNewerStoreVersionMarksTheAppOutdatedAndTheSameVersionClearsIt() throws Exception {
        // The bus is reset and this test registered on it, so onUpdate receives the events that
        // check waits for.
        GlobalEventBus.onDestroy();
        GlobalEventBus.get().register(this);
        // A store version of 99.0 is newer than the installed one, so the status is OUTDATED and
        // the outdated flag is stored.
        GooglePlayStoreHelper.OutdatedResponse r = check("99.0");
        assertEquals(GooglePlayStoreHelper.AppStatus.OUTDATED, r.getStatus());
        assertEquals("99.0", r.getAppVersion().trim());
        assertTrue(GooglePlayStoreHelper.isOutdated(context));

        // The same version as installed gives UP_TO_DATE and clears the stored flag.
        r = check(Utils.getAppVersionName(context));
        assertEquals(GooglePlayStoreHelper.AppStatus.UP_TO_DATE, r.getStatus());
        assertFalse(GooglePlayStoreHelper.isOutdated(context));
    }
}
