package com.solvavex.solitaire.receivers;

import android.content.Context;
import android.content.Intent;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.LocalizedStringDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.Calendar;

/**
 * The weekly leaderboard notices: on the last day of a week that the leaderboard resets soon
 * (flag leaderboardApiPreResetNotifications), on the first day of the next that it was reset
 * (flag leaderboardApiResetNotification). Weeks are the calendar weeks of the device's locale,
 * the weeks the weekly wins are counted in. Each notice arms the next.
 */
public class WeekResetReceiver extends BaseBroadcastReceiver {
    public static final String EXTRA_PRE_RESET = "pre_reset";
    public static final LocalizedStringDimension TEXT_RESET =
            new LocalizedStringDimension(DimensionDef.DimensionId.text_leaderboard_reset_notification);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(EXTRA_PRE_RESET, false)) {
            if (Config.enabled(FeatureDef.FT_LEADERBOARD_WEEK_PRE_RESET_NOTIFICATIONS, context)) {
                doNotify(context, NotificationId.leaderboardWeekReset.get(), R.string.notification_leaderboard_pre_reset,
                        EventDefinitions.LabelNotification.leaderboard_pre_reset, RequestCode.leaderboardPreReset);
            }
        } else if (Config.enabled(FeatureDef.FT_LEADERBOARD_WEEK_RESET_NOTIFICATION, context)) {
            doNotify(context, NotificationId.leaderboardWeekReset.get(), TEXT_RESET.get(context),
                    EventDefinitions.LabelNotification.leaderboard_week_reset, RequestCode.leaderboardWeekReset);
        }
        setupAlarm(context);
    }

    /** Arms the next notice: the pre-reset one on the week's last day, else the reset one. */
    public static void setupAlarm(Context context) {
        Calendar reset = Calendar.getInstance();
        reset.set(Calendar.DAY_OF_WEEK, reset.getFirstDayOfWeek());
        reset.set(Calendar.HOUR_OF_DAY, 0);
        reset.set(Calendar.MINUTE, 0);
        reset.set(Calendar.SECOND, 0);
        reset.set(Calendar.MILLISECOND, 0);
        reset.add(Calendar.WEEK_OF_YEAR, 1);
        long now = System.currentTimeMillis();
        long resetDay = reset.getTimeInMillis();
        // a random time of the last day of this week
        long preReset = Alarms.inNotificationHours(resetDay - 24L * 60 * 60 * 1000, true);

        Intent extras = new Intent();
        long time;
        if (preReset < resetDay && preReset > now) {
            extras.putExtra(EXTRA_PRE_RESET, true);
            time = preReset;
        } else {
            extras.putExtra(EXTRA_PRE_RESET, false);
            time = Alarms.inNotificationHours(resetDay, true);
        }
        Alarms.set(context, WeekResetReceiver.class, RequestCode.leaderboardWeekReset, time, extras);
    }
}
