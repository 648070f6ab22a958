package com.solvavex.solitaire.receivers;

import android.content.Context;
import android.content.Intent;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.ui.RequestCode;

/**
 * Tells the player that the daily free magic is ready. The alarm is set for the day it falls due,
 * at a random time of the notification hours with freeMagicDispersed, else at their start.
 */
public class FreeMagicReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MagicHelper.isFreeMagicAvailable(context)) {
            doNotify(context, NotificationId.freeMagic.get(), R.string.notification_free_magic,
                    EventDefinitions.LabelNotification.free_magic, RequestCode.freeMagic);
        }
    }

    public static void setupAlarm(Context context) {
        long time = Alarms.inNotificationHours(MagicHelper.getNextFreeMagicTime(context),
                Config.enabled(FeatureDef.FT_FREE_MAGIC_DISPERSED));
        Alarms.set(context, FreeMagicReceiver.class, RequestCode.freeMagic, time, null);
    }
}
