/*
 * Checks when a buyer gets the churning offer. The test makes a paid purchase of magic_10, spends
 * magic down to 10, then back-dates the stored purchase and last_show times to simulate days
 * passing. PurchaseHistory's static instance is cleared before each test so it rereads the new
 * application's prefs.
 */
package com.solvavex.solitaire.churning_offers;

import android.content.SharedPreferences;

import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.magic.googleiabutils.PaidBilling;
import com.solvavex.solitaire.ui.MainActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static com.solvavex.solitaire.MoneyKit.DAY;
import static com.solvavex.solitaire.MoneyKit.backDate;
import static com.solvavex.solitaire.MoneyKit.finish;
import static com.solvavex.solitaire.MoneyKit.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChurningOfferHelperTest {

    @After
    public void end() {
        finish();
    }

    /** The history is a process singleton; each test runs in a new application. */
    @Before
    public void freshHistory() throws Exception {
        // Sets the private static instance to null through reflection.
        Field instance = PurchaseHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Shifts only the last purchase in the stored JSON list. Calls add up: 14.9 then 0.2 puts it
     * 15.1 days back.
     */
    private static void backDateLastPurchase(MainActivity activity, double days) throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences(PurchaseHistory.PREFS, 0);
        JSONArray list = new JSONArray(prefs.getString("purchases", "[]"));
        long date = list.getJSONObject(list.length() - 1).getLong("transactionDate");
        list.getJSONObject(list.length() - 1).put("transactionDate", date - (long) (days * DAY));
        prefs.edit().putString("purchases", list.toString()).commit();
    }

    @Test
    public void buyerLowOnMagicGetsTheOffer15DaysAfterTheLastPurchaseThenEvery3Days() throws Exception {
        MainActivity activity = launch();
        MagicHelper magic = activity.getMagicHelper();
        // PaidBilling.pay lets this purchase succeed; reset in finally keeps the next purchase
        // from passing even if the buy throws.
        PaidBilling.pay();
        try {
            magic.buyItem(magic.getMagicItem("magic_10"), null);
            ShadowLooper.idleMainLooper();
        } finally {
            PaidBilling.reset();
        }
        // Five uses after the purchase leave a balance of 10.
        for (int i = 0; i < 5; i++) magic.useMagic();
        assertEquals(10, magic.getAvailableMagic());
        assertFalse("just bought", activity.checkChurningOffer(true));

        // 14.9 days is short of 15, so still no offer.
        backDateLastPurchase(activity, 14.9);
        assertFalse(activity.checkChurningOffer(true));
        backDateLastPurchase(activity, 0.2);
        // At 15.1 days the offer appears for true but never for false.
        assertFalse("buyers only", activity.checkChurningOffer(false));
        assertTrue(activity.checkChurningOffer(true));
        assertFalse("shown: cooldown", activity.checkChurningOffer(true));

        // Three days back on last_show ends the cooldown.
        backDate(activity, ChurningOfferHelper.PREFS, "last_show", 3);
        MagicHelper.setPendingRewardInvite(activity, 1);
        // Claiming one pending reward invite raises the balance to 11; one use brings it back to
        // 10 and the offer returns.
        magic.claimRewardInvite();
        assertFalse("11 magic is too much", activity.checkChurningOffer(true));
        magic.useMagic();
        assertTrue(activity.checkChurningOffer(true));
    }
}
