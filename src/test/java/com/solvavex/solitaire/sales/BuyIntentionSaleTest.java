/*
 * Checks the show cooldown of the BuyIntentionSale singleton: a last show ten minutes ago blocks
 * canShow, and one 25 hours ago allows it. The show counter is zeroed before each case, so both
 * start from the same count.
 */
package com.solvavex.solitaire.sales;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BuyIntentionSaleTest {

    @Test
    public void theSaleComesBackOnlyAfterItsDayLongCooldown() {
        Context context = RuntimeEnvironment.getApplication();
        BuyIntentionSale sale = BuyIntentionSale.getInstance();

        sale.setShowCounter(0);
        sale.setLastShowMs(context, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10));
        assertFalse("ten minutes after a show", sale.canShow(context));

        sale.setShowCounter(0);
        sale.setLastShowMs(context, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
        assertTrue("a day after a show", sale.canShow(context));
    }
}
