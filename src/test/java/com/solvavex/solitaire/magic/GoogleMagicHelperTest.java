/*
 * Tests MagicHelper on a MainActivity started by MoneyKit.launch and closed by finish after each
 * test. Purchases answer unpaid unless PaidBilling.pay has switched the billing answer to paid.
 * Paid purchases credit purchased magic and set the paying status. Each purchase is also posted
 * for validation to GameServer, whose answer only tags the user and logs; it does not take the
 * magic back. The other tests cover daily free magic, which is tracked by its last claim date, and
 * one-time invite rewards.
 */
package com.solvavex.solitaire.magic;

import com.solvavex.solitaire.analytics.EventDefinitions.PayingStatus;
import com.solvavex.solitaire.magic.googleiabutils.PaidBilling;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.standin.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.solvavex.solitaire.MoneyKit.backDate;
import static com.solvavex.solitaire.MoneyKit.await;
import static com.solvavex.solitaire.MoneyKit.finish;
import static com.solvavex.solitaire.MoneyKit.launch;
import static com.solvavex.solitaire.MoneyKit.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleMagicHelperTest {
    /**
     * Path to which each purchase is posted for server validation.
     */
    private static final String VALIDATION = "/api-googleplaypurchase";

    @After
    public void end() {
        finish();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    /**
     * Collects each answer given to the purchase callback. Idling the looper lets the billing flow
     * finish before the list is returned, so a completed purchase yields a one-element list.
     */
    private static List<Boolean> buy(MagicHelper magic, String sku) {
        List<Boolean> answers = new ArrayList<>();
        MagicStoreItem item = magic.getMagicItem(sku);
        magic.buyItem(item, answers::add);
        ShadowLooper.idleMainLooper();
        return answers;
    }

    @Test
    public void unpaidPurchaseCreditsNothingAndTellsTheCallback() {
        MagicHelper magic = launch().getMagicHelper();
        assertTrue("the store lists the packs", magic.isIabAvailable() && magic.hasStoreItems());
        int before = magic.getAvailableMagic();

        // An unpaid purchase answers false, credits nothing and leaves the user a non_payer.
        assertEquals(List.of(false), buy(magic, "magic_10"));
        assertEquals(before, magic.getAvailableMagic());
        assertFalse(magic.isUserBuyer());
        assertEquals(PayingStatus.non_payer, MagicHelper.getStatus(magic.getActivity()));
    }

    @Test
    public void paidPurchaseCreditsOnceMakesBuyerOrDolphinWhatTheServerSays() throws Exception {
        MainActivity activity = launch();
        MagicHelper magic = activity.getMagicHelper();
        GameServer.clear();
        // Paid answers are switched on only inside try, and reset in finally, so the other tests
        // keep the unpaid default.
        PaidBilling.pay();
        try {
            assertEquals(List.of(true), buy(magic, "magic_10"));
            // The 5 free magic is the starting balance. Purchased magic is counted separately: 10,
            // and then 10 + 150 = 160 after the second pack.
            assertEquals(5, MagicHelper.getAvailableFreeMagic(activity));
            assertEquals(10, MagicHelper.getAvailablePurchasedMagic(activity));
            assertEquals("a 0.99 pack makes a payer", PayingStatus.payer, MagicHelper.getStatus(activity));

            assertEquals(List.of(true), buy(magic, "magic_150"));
            assertEquals(160, MagicHelper.getAvailablePurchasedMagic(activity));
            assertTrue("an 8.99 pack makes a dolphin", magic.isUserDolphin());
        } finally {
            PaidBilling.reset();
        }

        // the server stand-in finds no purchase valid: the user is tagged, the purchase not tracked, the magic kept
        assertTrue(await(() -> logged("purchase/invalid/magic_10/") && logged("purchase/invalid/magic_150/")));
        assertEquals(2, GameServer.getPosted(VALIDATION).size());
        assertTrue(GameServer.getPosted(VALIDATION).get(0).get("data").contains("\"productId\":\"magic_10\""));
        assertTrue(logged("dimension user_validation=cheater"));
        assertFalse(logged("EV_PURCHASE"));
        assertEquals(165, magic.getAvailableMagic());

        // spending takes the free magic first
        for (int i = 0; i < 6; i++) magic.useMagic();
        assertEquals(0, MagicHelper.getAvailableFreeMagic(activity));
        assertEquals(159, MagicHelper.getAvailablePurchasedMagic(activity));
    }

    @Test
    public void dailyFreeMagicIsDueTheDayAfterTheFirstStartAndOncePerDay() {
        MainActivity activity = launch();
        MagicHelper magic = activity.getMagicHelper();
        // The first start records a claim, so claimFreeMagic credits nothing and the balance stays
        // at the starting 5.
        assertFalse("the first start counts as claimed", MagicHelper.isFreeMagicAvailable(activity));
        magic.claimFreeMagic();
        assertEquals(5, magic.getAvailableMagic());

        // Moving the last claim back by one makes free magic due. With the pending flag set, the
        // claim adds 1 (5 → 6) and clears the flag. A second claim on the same day adds nothing.
        backDate(activity, MagicHelper.PREFS_MAGIC, "free_magic_last_claim", 1);
        assertTrue(MagicHelper.isFreeMagicAvailable(activity));
        magic.setPendingFreeMagic(true);
        magic.claimFreeMagic();
        assertEquals(6, magic.getAvailableMagic());
        assertFalse(magic.isFreeMagicPending());
        assertFalse(MagicHelper.isFreeMagicAvailable(activity));
        magic.claimFreeMagic();
        assertEquals(6, magic.getAvailableMagic());
    }

    @Test
    public void acceptedInvitesAreRewardedOnce() {
        MainActivity activity = launch();
        MagicHelper magic = activity.getMagicHelper();
        // Three pending invites pay 3: 5 + 3 = 8. The pending count is reset to 0, so a second
        // claim returns 0.
        MagicHelper.setPendingRewardInvite(activity, 3);
        assertEquals(3, magic.claimRewardInvite());
        assertEquals(8, magic.getAvailableMagic());
        assertEquals(0, MagicHelper.getPendingRewardInvite(activity));
        assertEquals(0, magic.claimRewardInvite());
    }
}
