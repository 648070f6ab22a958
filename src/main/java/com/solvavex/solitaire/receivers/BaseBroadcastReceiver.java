/*
 * Base for the app's alarm receivers, with fixed notification ids, helpers that pick a random time
 * of day inside an hour window, and a check for notification hours. It also builds and shows a
 * notification that opens MainActivity and logs the display to analytics. Its own onReceive does
 * nothing, and subclasses supply the behaviour. Every doNotify overload ends in the one that takes
 * an icon, a title and a message string, and the shorter ones default to the app icon and app
 * name.
 */
package com.solvavex.solitaire.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.Calendar;
import java.util.Random;

import net.mready.android.utils.Logger;

public class BaseBroadcastReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_START_HOUR = 10;
    public static final int NOTIFICATION_END_HOUR = 20;

    public static final int LOCAL_NOTIFICATION_HOUR_START = 10; // notifications can be sent starting from this hour in user's timezone
    public static final int LOCAL_NOTIFICATION_HOUR_END = 20;      // notifications can be sent ending from this hour in user's timezone
    public static final String EXTRA_NOTIFICATION_TYPE = "notification";
    public static final int BASE_NOTIFICATION_ID = 10000;

    /**
     * Ids are the ordinal plus BASE_NOTIFICATION_ID, so freeMagic is 10000 and inactiveUser is
     * 10007; reordering or inserting constants changes the ids of later entries.
     */
    public enum NotificationId {
        freeMagic, tourneyReady, sevenDays, leaderboardWeekReset, leaderboardPass, inviteFriend, gcmDebug, inactiveUser, sale;

        public int get() {
            return ordinal() + BASE_NOTIFICATION_ID;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    /**
     * Works in the device's default time zone on the calendar day of timeLastActiveUtc and picks a
     * random hour from 10 to 19 with random minutes and seconds; the clamps never change these
     * values. It returns the milliseconds from timeLastActiveUtc to that time, so last active at
     * 21:00 with a pick of 14:30 gives a negative delay, which moves to the next day and becomes
     * 17.5 hours.
     */
    public long getRandomDelayWithinLocalInterval(long timeLastActiveUtc) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeLastActiveUtc);

        // determine a random hour/time within start and end user's local time
        int localHour = Math.max(new Random().nextInt(LOCAL_NOTIFICATION_HOUR_END - LOCAL_NOTIFICATION_HOUR_START) + LOCAL_NOTIFICATION_HOUR_START, LOCAL_NOTIFICATION_HOUR_START);
        localHour = Math.min(localHour, LOCAL_NOTIFICATION_HOUR_END);

        int localMin = new Random().nextInt(60);
        localMin = Math.max(localMin, 0);
        localMin = Math.min(localMin, 59);

        int localSec = new Random().nextInt(60);
        localSec = Math.max(localSec, 0);
        localSec = Math.min(localSec, 59);

        // Milliseconds are not reset, so they keep the value from timeLastActiveUtc.
        c.set(Calendar.HOUR_OF_DAY, localHour);
        c.set(Calendar.MINUTE, localMin);
        c.set(Calendar.SECOND, localSec);

        long delay = c.getTimeInMillis() - timeLastActiveUtc;
        if (delay < 0) {
            Logger.d("next day");
            c.add(Calendar.DAY_OF_MONTH, 1);
            delay = c.getTimeInMillis() - timeLastActiveUtc;
        }

        Logger.d("delay " + delay);

        return delay;
    }

    /**
     * Returns today's date in the default time zone at a random time whose hour runs from start to
     * end minus one; with end equal to or below start the hour is always start. The end > start
     * check keeps nextInt from getting a zero bound. The result may already be in the past, so
     * callers must roll it forward.
     */
    public static Calendar getRandomDateBetweenHours(int start, int end) {
        if (end < start)
            end = start;
        Calendar c = Calendar.getInstance();

        // determine a random hour/time within start and end user's local time
        int hourOffset = end > start ? new Random().nextInt(end - start) : 0;
        int localHour = Math.max(hourOffset + start, start);
        localHour = Math.min(localHour, end);

        int localMin = new Random().nextInt(60);
        localMin = Math.max(localMin, 0);
        localMin = Math.min(localMin, 59);

        int localSec = new Random().nextInt(60);
        localSec = Math.max(localSec, 0);
        localSec = Math.min(localSec, 59);

        c.set(Calendar.HOUR_OF_DAY, localHour);
        c.set(Calendar.MINUTE, localMin);
        c.set(Calendar.SECOND, localSec);

        return c;
    }

    public static void doNotify(Context context, int id, int messageResId, EventDefinitions.LabelNotification notificationLabel, RequestCode requestCode) {
        doNotify(context, id, R.drawable.app_icon, R.string.app_name, context.getString(messageResId), notificationLabel, requestCode);
    }

    public static void doNotify(Context context, int id, String message, EventDefinitions.LabelNotification notificationLabel, RequestCode requestCode) {
        doNotify(context, id, R.drawable.app_icon, R.string.app_name, message, notificationLabel, requestCode);
    }

    public static void doNotify(Context context, int id, int iconResId, int titleResId, int messageResId, EventDefinitions.LabelNotification notificationLabel, RequestCode requestCode) {
        doNotify(context, id, iconResId, titleResId, context.getString(messageResId), notificationLabel, requestCode);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, and the label name
     * travels as an extra. FLAG_UPDATE_CURRENT replaces the extras of a pending intent with the
     * same request code. Posting with the same id replaces an earlier notification with that id.
     */
    public static void doNotify(Context context, int id, int iconResId, int titleResId, String message, EventDefinitions.LabelNotification labelDefinition, RequestCode requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, labelDefinition.name());

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                requestCode.get(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(contentIntent)
                .setSmallIcon(iconResId)
                .setContentTitle(context.getString(titleResId))
                .setContentText(message)
                .setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(
                id,
                builder.build());

        AnalyticsHelper.logEvent("EV_NOTIFICATION_DISPLAY", AnalyticsHelper.getNotificationParam(labelDefinition.name()));
        GoogleAnalyticsHandler.trackNotification(EventDefinitions.ActionNotification.display, labelDefinition);
    }

    /**
     * Cancels each id in NotificationId, and any exception is reported to Crashlytics instead of
     * being thrown.
     */
    public static void cancelAllNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (NotificationId id : NotificationId.values()) {
                notificationManager.cancel(id.get());
            }
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    /**
     * Both bounds are exclusive, so only hours 11 through 19 qualify; 10:30 and 20:05 both return
     * false.
     */
    public static boolean isWithinBusinessHours(long referenceTs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(referenceTs);

        return (c.get(Calendar.HOUR_OF_DAY) > NOTIFICATION_START_HOUR &&
                c.get(Calendar.HOUR_OF_DAY) < NOTIFICATION_END_HOUR);
    }
}
