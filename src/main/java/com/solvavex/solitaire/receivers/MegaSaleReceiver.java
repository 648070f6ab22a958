/*
 * Schedules one reminder alarm before the mega sale ends; onReceive checks the flag and the sale
 * again when the alarm fires, so a sale that is no longer active, or a flag turned off, shows
 * nothing.
 */
package com.solvavex.solitaire.receivers;

import android.content.Context;
import android.content.Intent;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.concurrent.TimeUnit;

/**
 * Reminds the player that the mega sale ends soon (flag notificationSale). The alarm is set a
 * while before the sale end while a mega sale runs.
 */
public class MegaSaleReceiver extends BaseBroadcastReceiver {
    public static final long REMIND_BEFORE_END_MS = TimeUnit.HOURS.toMillis(2);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Config.enabled(FeatureDef.FT_NOTIFICATION_SALE, context) && MagicHelper.isSaleActive(context)) {
            doNotify(context, NotificationId.sale.get(), R.string.notification_mega_sale,
                    EventDefinitions.LabelNotification.mega_sale, RequestCode.megaSale);
        }
    }

    public static void setupAlarm(Context context) {
        // Example: a sale ending at 20:00 gives an alarm at 18:00; if 18:00 has already passed, no
        // reminder is set and any alarm set earlier with this request code is cancelled.
        long time = MagicHelper.getSaleEnd(context) - REMIND_BEFORE_END_MS;
        if (time > System.currentTimeMillis()) {
            Alarms.set(context, MegaSaleReceiver.class, RequestCode.megaSale, time, null);
        } else {
            Alarms.cancel(context, MegaSaleReceiver.class, RequestCode.megaSale);
        }
    }
}
