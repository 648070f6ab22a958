/*
 * Tests SalesHelper against a local GameServer serving files from src/test/resources/cdn, started
 * once for the class and stopped after it. Apps start through MoneyKit's launch and finish after
 * each test. The install age, set through StatsHelper, decides which non-buyer sale applies. In
 * these tests, getCurrentSale(true) returns the buyers' sale and getCurrentSale(false) the
 * non-buyers' sale.
 */
package com.solvavex.solitaire.sales;

import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.standin.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static com.solvavex.solitaire.MoneyKit.DAY;
import static com.solvavex.solitaire.MoneyKit.await;
import static com.solvavex.solitaire.MoneyKit.finish;
import static com.solvavex.solitaire.MoneyKit.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SalesHelperTest {
    /** Its CDN holds a sales file with a buyers' sale running until 2100, and the day-10 banner. */
    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start(new File("src/test/resources/cdn"));
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @After
    public void end() {
        finish();
    }

    @Test
    public void nonBuyerGetsTheDay10SaleWithItsBannerFromTheCdn() throws Exception {
        // First launch ten days and an hour ago puts the user inside the day-10 window.
        StatsHelper.setAppLaunch(System.currentTimeMillis() - 10 * DAY - 3600000, RuntimeEnvironment.getApplication());
        MainActivity activity = launch();
        SalesHelper sales = activity.getSalesHelper();
        SaleInfo sale = sales.getCurrentSale(false);
        assertEquals("nonpayer_day10", sale.getId());
        assertTrue("its pack is in the store", activity.checkSale(sale));

        // The sale's web page URL is opened on the server; a 200 response shows the banner page is
        // served there.
        HttpURLConnection page = (HttpURLConnection) new URL(sales.getWebViewUrl(sale, false)).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();

        // Moving first launch two more days back makes it twelve days and an hour ago, past the
        // 48-hour sale.
        StatsHelper.setPrefMiliFirstAppLaunch(StatsHelper.getPrefMilisFirstAppLaunch(activity) - 2 * DAY, activity);
        assertNull("over after 48 hours", sales.getCurrentSale(false));
    }

    @Test
    public void salesFileFromTheCdnIsLoadedAtStartAndKept() throws Exception {
        MainActivity activity = launch();
        SalesHelper sales = activity.getSalesHelper();
        // The sales file arrives after launch, so await polls until the buyers' sale appears.
        assertTrue(await(() -> sales.getCurrentSale(true) != null));
        assertEquals("buyers_week", sales.getCurrentSale(true).getId());
        assertNull("a new non-buyer has no sale", sales.getCurrentSale(false));
        assertTrue(activity.checkSale(sales.getCurrentSale(true)));
        // A new SalesHelper still finds the buyers' sale, so the loaded file was kept beyond the
        // activity's own helper.
        assertEquals("buyers_week", new SalesHelper(activity).getCurrentSale(true).getId());
    }
}
