package com.solvavex.solitaire.receivers;

import android.content.Context;
import android.content.Intent;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.sales.SalesHelper;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.concurrent.TimeUnit;

/**
 * Tells the player that a sale for them has started (flag notificationSale). The alarm is set
 * for the start of the next sale the sales helper knows for the player.
 */
public class SaleReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Config.enabled(FeatureDef.FT_NOTIFICATION_SALE, context)
                && new SalesHelper(context).getCurrentSale(MagicHelper.isUserBuyer(context)) != null) {
            doNotify(context, NotificationId.sale.get(), R.string.notification_sale,
                    EventDefinitions.LabelNotification.sale, RequestCode.sale);
        }
    }

    public static void setupAlarm(Context context, SalesHelper salesHelper) {
        SaleInfo next = salesHelper != null ? salesHelper.getNextSale(MagicHelper.isUserBuyer(context)) : null;
        if (next == null) {
            Alarms.cancel(context, SaleReceiver.class, RequestCode.sale);
        } else {
            Alarms.set(context, SaleReceiver.class, RequestCode.sale, TimeUnit.SECONDS.toMillis(next.getStart()), null);
        }
    }
}
