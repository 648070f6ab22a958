package com.solvavex.solitaire.modules;

import com.solvavex.build.custom.dimension.Dimension;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.swrve.sdk.SwrveResource;

import java.util.Map;

import net.mready.android.utils.Logger;

/**
 * The link to Swrve: remote resources tune the dimensions, and Play purchases are reported.
 */
public class SwrveHelper {

    /**
     * Hands every Swrve resource to the dimension of the same id (DimensionDef.DimensionId name).
     */
    public static void refreshFeatureConfig() {
        for (Map.Entry<String, SwrveResource> entry : SwrveResource.getResources().entrySet()) {
            if (!Dimension.putByDimensionId(entry.getKey(), entry.getValue())) {
                Logger.d("Swrve resource with no dimension: " + entry.getKey());
            }
        }
    }

    /**
     * Reports a Play purchase of a store item. No Swrve service can be reached: it is logged.
     */
    public static void trackIapPlay(MagicStoreItem item, Purchase purchase) {
        Logger.i("Swrve", "iap " + item.getId() + " magic " + item.getMagic() + " " + item.getPriceValue() + " "
                + item.getCurrency() + " sku " + purchase.getSku() + " at " + purchase.getPurchaseTime());
    }
}
