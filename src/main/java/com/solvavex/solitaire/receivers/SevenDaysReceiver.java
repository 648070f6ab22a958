/*
 * Arms a wake-up alarm about a week ahead; when it fires, it notifies only if the flag is on and
 * StatsHelper.hasPlayedIn is false for the seven-day window.
 */
package com.solvavex.solitaire.receivers;

import android.content.Context;
import android.content.Intent;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.concurrent.TimeUnit;

/**
 * Calls the player back seven days after the app was last left (flag notificationSevenDays).
 */
public class SevenDaysReceiver extends BaseBroadcastReceiver {
    public static final long DELAY_MS = TimeUnit.DAYS.toMillis(7);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Config.enabled(FeatureDef.FT_NOTIFICATION_SEVEN_DAYS, context)
                && !StatsHelper.hasPlayedIn(context, DELAY_MS)) {
            doNotify(context, NotificationId.sevenDays.get(), R.string.notification_seven_days,
                    EventDefinitions.LabelNotification.seven_days, RequestCode.sevenDays);
        }
    }

    public static void setupAlarm(Context context) {
        // The instant a week from now gets a random time within the notification hours of that
        // day; if that time is earlier than the instant, it moves to the next day, so the alarm
        // can land up to a day after seven.
        long time = Alarms.inNotificationHours(System.currentTimeMillis() + DELAY_MS, true);
        Alarms.set(context, SevenDaysReceiver.class, RequestCode.sevenDays, time, null);
    }
}
