/*
 * A daily alarm receiver that nudges inactive players. After boot it schedules a repeating alarm
 * at a random time between the notification hours. On each alarm it records inactivity to
 * analytics and, if the feature is on and both configured thresholds are met, posts the
 * inactive-user notification. The thresholds are a minimum number of days without play and a
 * minimum number of tourney wins this week.
 */
package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;

public class InactivityReceiver extends BaseBroadcastReceiver {
    /**
     * Both thresholds come from the engagementInactiveUser dimension.
     */
    public static final IntegerDimension MIN_DAYS_INACTIVITY = new IntegerDimension(DimensionDef.DimensionId.engagementInactiveUser, DimensionDef.IntegerKey.minDaysInactive);
    public static final IntegerDimension MIN_TOURNEYS_WON_INACTIVITY = new IntegerDimension(DimensionDef.DimensionId.engagementInactiveUser, DimensionDef.IntegerKey.minTourneysWon);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(" intent action" + intent.getAction());
        // The null check comes first because alarm intents built by setupAlarm carry no action.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            setupAlarm(context);
        } else {
            TourneyHelper tourneyHelper = new TourneyHelper(context);
            long last = StatsHelper.getLastPlayTs(context);
            int tourneyWinsWeek = tourneyHelper.getTotalTourneyWinsWeek(tourneyHelper.getTotalTourneyWinsWeekData());
            // A recorded play is needed to track inactivity. toDays rounds down, so 36 hours
            // reports 1 day and anything under 24 hours is not tracked.
            if (last > 0) {
                int daysDiff = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - last);
                if (daysDiff > 0)
                    GoogleAnalyticsHandler.trackInactiveUser(daysDiff, tourneyHelper.getTotalTourneyWins());
            }

            if (Config.enabled(FeatureDef.FT_NOTIFICATION_INACTIVE_USER, context)) {
                // Having played within the minimum inactive days returns early, which leaves the
                // daily alarm in place to check again.
                if (StatsHelper.hasPlayedIn(context, TimeUnit.DAYS.toMillis(MIN_DAYS_INACTIVITY.get()))) {
                    Logger.d("not enough inactivity days for notification, need " + MIN_DAYS_INACTIVITY.get());
                    return;
                }
                if (tourneyWinsWeek < MIN_TOURNEYS_WON_INACTIVITY.get()) {
                    Logger.d(" not enough wins for notification " + tourneyWinsWeek);
                    return;
                }
                doNotify(context, NotificationId.inactiveUser.get(), R.string.notification_inactive_user, EventDefinitions.LabelNotification.inactive_user, RequestCode.inactiveUser);
            }
            // The alarm is cancelled only after the notification is sent or when the feature is
            // disabled; both early returns above keep it repeating.
            cancelAlarm(context);
        }
    }

    /**
     * Builds a PendingIntent with the same component and request code as setupAlarm, so
     * AlarmManager matches and removes that alarm.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, InactivityReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, RequestCode.inactiveUser.get(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Picks a random time today with an hour from 10 to 19 and moves it to tomorrow if it has
     * passed. It then replaces any existing alarm with one that repeats daily and wakes the
     * device.
     */
    public static void setupAlarm(Context context) {
        Intent intent = new Intent(context, InactivityReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, RequestCode.inactiveUser.get(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = getRandomDateBetweenHours(NOTIFICATION_START_HOUR, NOTIFICATION_END_HOUR);

        Logger.d("setupAlarm: " + calendar.toString());

        if (System.currentTimeMillis() > calendar.getTimeInMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
    }
}
