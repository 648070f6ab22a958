/*
 * Decides, each time it is asked, whether a past buyer may see the churning offer, from three
 * tests on the last purchase, the current magic count and a stored last-shown time. The thresholds
 * are integer dimensions read anew on each call, so remote changes apply at the next check. The
 * singleton holds no fields; the last-shown time is kept in SharedPreferences and survives
 * restarts. A successful check writes that time, so two checks in a row cannot both pass unless
 * the cooldown dimension is zero.
 */
package com.solvavex.solitaire.churning_offers;

import android.content.Context;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.magic.MagicHelper;

import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;

/**
 * Decides when a buyer who stopped buying gets the churning offer: enough days since the last
 * purchase, little magic left, and a cooldown since the offer was last shown (dimension
 * churning_offers).
 */
public class ChurningOfferHelper {
    public static final String PREFS = "churning_offer";
    private static final String KEY_LAST_SHOW = "last_show";
    public static final IntegerDimension DAYS_SINCE_LAST_PURCHASE =
            new IntegerDimension(DimensionDef.DimensionId.churning_offers, DimensionDef.IntegerKey.days_since_last_purchase);
    public static final IntegerDimension MAX_MAGIC_INVENTORY =
            new IntegerDimension(DimensionDef.DimensionId.churning_offers, DimensionDef.IntegerKey.max_magic_inventory);
    public static final IntegerDimension COOLDOWN_DAYS =
            new IntegerDimension(DimensionDef.DimensionId.churning_offers, DimensionDef.IntegerKey.cooldown_days);

    /**
     * Created on the first getInstance call; having no fields, any instance gives the same
     * results.
     */
    private static ChurningOfferHelper instance;

    private ChurningOfferHelper() {
    }

    public static ChurningOfferHelper getInstance() {
        if (instance == null) {
            instance = new ChurningOfferHelper();
        }
        return instance;
    }

    /** Whether the offer may show now; a yes counts as shown and starts the cooldown. */
    public boolean canShow(Context context) {
        PurchaseData last = PurchaseHistory.getInstance(context).getLastPurchase();
        // Without a purchase or its date the user has never bought, so there is no offer.
        if (last == null || last.transactionDate == null) return false;
        long now = System.currentTimeMillis();
        // Example: with 14 days required, a purchase 15 days ago passes, and so does one exactly
        // 14 days ago, since the test is >=.
        boolean churned = now - last.transactionDate >= TimeUnit.DAYS.toMillis(DAYS_SINCE_LAST_PURCHASE.get());
        // Inclusive limit: with a maximum of 5, holding exactly 5 magic still counts as low.
        boolean lowOnMagic = MagicHelper.getAvailableMagic(context) <= MAX_MAGIC_INVENTORY.get();
        // Defaults to 0 when the offer has never been shown, so now minus 0 passes any cooldown on
        // the first check.
        long lastShow = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAST_SHOW, 0);
        boolean cooledDown = now - lastShow >= TimeUnit.DAYS.toMillis(COOLDOWN_DAYS.get());
        Logger.d("churning offer: churned " + churned + ", low on magic " + lowOnMagic + ", cooled down " + cooledDown);
        if (churned && lowOnMagic && cooledDown) {
            // Written only when all three tests pass, so a refused check does not restart the
            // cooldown.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_SHOW, now).apply();
            return true;
        }
        return false;
    }
}
