package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvavex.solitaire.ui.RequestCode;

import java.util.Calendar;

import net.mready.android.utils.Logger;

/**
 * One-shot alarms of the notification receivers: one per receiver, a new one replacing the old.
 */
final class Alarms {

    private Alarms() {
    }

    static PendingIntent getIntent(Context context, Class<? extends BaseBroadcastReceiver> receiver, RequestCode code, Intent extras) {
        Intent intent = new Intent(context, receiver);
        if (extras != null) intent.putExtras(extras);
        return PendingIntent.getBroadcast(context, code.get(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static void set(Context context, Class<? extends BaseBroadcastReceiver> receiver, RequestCode code, long timeMs, Intent extras) {
        Logger.d("alarm " + receiver.getSimpleName() + " at " + new java.util.Date(timeMs));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, timeMs, getIntent(context, receiver, code, extras));
    }

    static void cancel(Context context, Class<? extends BaseBroadcastReceiver> receiver, RequestCode code) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getIntent(context, receiver, code, null));
    }

    /**
     * A time within the notification hours on the day of dayMs (today when dayMs is past): a
     * random one, or in the first hour. A result already past moves to the next day.
     */
    static long inNotificationHours(long dayMs, boolean random) {
        dayMs = Math.max(dayMs, System.currentTimeMillis());
        Calendar c = random
                ? BaseBroadcastReceiver.getRandomDateBetweenHours(BaseBroadcastReceiver.NOTIFICATION_START_HOUR, BaseBroadcastReceiver.NOTIFICATION_END_HOUR)
                : BaseBroadcastReceiver.getRandomDateBetweenHours(BaseBroadcastReceiver.NOTIFICATION_START_HOUR, BaseBroadcastReceiver.NOTIFICATION_START_HOUR);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(dayMs);
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        if (c.getTimeInMillis() < dayMs) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }
}
