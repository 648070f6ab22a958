/*
 * Persists tourney bookkeeping in the private "tourney" SharedPreferences file and schedules the
 * alarm that signals a tourney is ready again. The cooldown is an absolute timestamp stored under
 * a key supplied by the TourneyDecorator. startTourneyWait writes the current time plus 15
 * minutes, isTourneyAvailable and getTourneyWaitTime compare that timestamp with the clock, and
 * clearWait resets it to 0 and removes both the alarm and the posted notification.
 * setupNotification reads the timestamp, so it schedules nothing unless startTourneyWait ran
 * first. The remaining values are counters and flags for wins, plays, weekly wins, started state,
 * selected city and first-time phases; some are written with commit and others with apply.
 */
package com.solvavex.solitaire.tourney;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.receivers.BaseBroadcastReceiver;
import com.solvavex.solitaire.receivers.TourneyReadyReceiver;

import java.util.Calendar;

import net.mready.android.utils.Logger;

public class TourneyHelper {

    /**
     * 1000 × 60 × 15 = 900000 ms, or 15 minutes.
     */
    public static final int TOURNEY_WAIT_MS = 1000 * 60 * 15;
    private static final int TOURNEY_WAIT_MS_DEBUG = 1000 * 20;
    private static final String PREF_TOURNEY_PLAYED = "tourneys_played";
    private static final String PREF_TOURNEY_WINS = "tourney_wins";
    private static final int TOURNEY_WAIT_MS_DEFAULT = TOURNEY_WAIT_MS;
    public static final String PREFS_TOURNEY = "tourney";

    public static final String STARTED_CITY = "wt_started_city";
    private static final String PREF_TOURNEY_WON = "tourney_won";
    /**
     * Holds a "wins_week" string, which getTotalTourneyWinsWeek parses.
     */
    private static final String PREF_TOURNEY_WIN_WEEK = "tourney_won_week";
    private static final String PREF_TOURNEY_STARTED = "tourney_started";
    /**
     * Stored as an int; 0, or no value, means the world-tour first-time flow is still on.
     */
    private static final String PREF_WT_FTUE = "world_tour_ftue";
    /**
     * Threshold read through IntegerDimension and compared with total wins in isFTUE.
     */
    public static final IntegerDimension MIN_TOURNEYS_WON_FTUE_DURATION = new IntegerDimension(DimensionDef.DimensionId.ftueTourney, DimensionDef.IntegerKey.minTourneysWon);

    public static final String GAMES_PLAYED_FTUE = "games_played_ftue";
    public static final String GAMES_PLAYED = "games_played";


    /**
     * Default decorator; setTourneyDecorator can replace it but ignores null.
     */
    TourneyDecorator tourneyDecorator = new TourneyDecorator();

    private Context context;

    public TourneyHelper(Context context) {
        this.context = context;
    }

    public void setTourneyDecorator(TourneyDecorator tourneyDecorator) {
        if (tourneyDecorator != null) {
            this.tourneyDecorator = tourneyDecorator;
        }
    }

    /**
     * The key comes from the current decorator, and every cooldown read and write goes through it.
     */
    protected String getNextTourneyPref() {
        return tourneyDecorator.getNextTourneyPref();
    }

    protected SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(PREFS_TOURNEY, Context.MODE_PRIVATE);
    }

    public boolean isTourneyAvailable() {
        // A missing value reads as 0, which is always in the past, so a tourney is available when
        // nothing is stored.
        long nextTourneyTime = getSharedPrefs().getLong(getNextTourneyPref(), 0);
        return nextTourneyTime < System.currentTimeMillis();
    }

    public void setTourneyWon(boolean tourneyWon) {
        // commit writes synchronously, unlike the apply used for the started flag and the counters
        // below.
        getSharedPrefs().edit().putBoolean(PREF_TOURNEY_WON, tourneyWon).commit();
    }

    public boolean isTourneyWon() {
        return getSharedPrefs().getBoolean(PREF_TOURNEY_WON, false);
    }

    public void startTourneyWait() {
        long nextTourneyTime = System.currentTimeMillis() + TOURNEY_WAIT_MS;
        getSharedPrefs().edit().putLong(getNextTourneyPref(), nextTourneyTime).commit();
    }

    public void setTourneyStarted(boolean tourneyStarted) {
        getSharedPrefs().edit().putBoolean(PREF_TOURNEY_STARTED, tourneyStarted).apply();
    }

    public boolean isTourneyStarted() {
        return getSharedPrefs().getBoolean(PREF_TOURNEY_STARTED, false);
    }

    /**
     * Storing 0 makes isTourneyAvailable true at once; the alarm and any shown notification are
     * removed so none fires for the cleared wait.
     */
    public void clearWait() {
        getSharedPrefs().edit().putLong(getNextTourneyPref(), 0).commit();
        clearNotification();
        cancelNotification();
    }

    /**
     * Time, in ms, until the next tourney
     */
    public long getTourneyWaitTime() {
        // Negative once the wait has passed; with nothing stored, it equals minus the current
        // time.
        return getSharedPrefs().getLong(getNextTourneyPref(), 0) - System.currentTimeMillis();
    }


    public int getTotalTourneyWins() {
        return getSharedPrefs().getInt(PREF_TOURNEY_WINS, 0);
    }

    public int getTotalTourneyPlayed() {
        return getSharedPrefs().getInt(PREF_TOURNEY_PLAYED, 0);
    }

    public void setTotalTourneyPlayed(int tourneyPlayed) {
        getSharedPrefs().edit().putInt(PREF_TOURNEY_PLAYED, tourneyPlayed).commit();
    }

    /**
     * @return string format wins_week
     */
    public String getTotalTourneyWinsWeekData() {
        return getSharedPrefs().getString(PREF_TOURNEY_WIN_WEEK, "");
    }

    /**
     * Stores the tourney wins of the current week in the format "wins_week" eg "2_12".
     * The wins are reset to 1 when the week has changed.
     *
     * @param weekWins  number of tourney wins in the stored week
     * @param winOffset week of year the wins were counted in
     */
    public void incrementWinsPerWeek(int weekWins, int winOffset) {
        // WEEK_OF_YEAR restarts each year, so week 12 of one year matches week 12 of the next.
        int weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

        // For example, with weekWins 3 and winOffset 12, week 12 stores "3_12" as given, while
        // week 13 stores "1_13".
        weekWins = (weekOfYear != winOffset) ? 1 : weekWins;
        String data = String.format("%d_%d", weekWins, weekOfYear);
        getSharedPrefs().edit().putString(PREF_TOURNEY_WIN_WEEK, data).apply();
    }

    public void setTotalTourneyWins(int tourneyWins) {
        getSharedPrefs().edit().putInt(PREF_TOURNEY_WINS, tourneyWins).commit();
    }

    private PendingIntent getAlarmPendingIntent() {
        Intent receiverIntent = new Intent(context, TourneyReadyReceiver.class);
        // The same intent and request code 0 are used each time, so setupNotification and
        // cancelNotification refer to one PendingIntent, and FLAG_UPDATE_CURRENT reuses it.
        return PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setupNotification() {
        long tourneyWaitTime = getTourneyWaitTime();
        // Skips scheduling once the wait has passed; RTC_WAKEUP fires at the current time plus the
        // remaining wait, which is the stored timestamp.
        if (tourneyWaitTime >= 0) {
            Logger.i("Setting up notification", tourneyWaitTime);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + tourneyWaitTime, getAlarmPendingIntent());
        }
    }

    public void cancelNotification() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmPendingIntent());
    }

    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the ready notification by its fixed id; if none is shown, the cancel does
        // nothing.
        notificationManager.cancel(BaseBroadcastReceiver.NotificationId.tourneyReady.get());
    }

    /// Keep count how many games are played
    public void setGamesPlayed(int gamesPlayed) {
        getSharedPrefs().edit().putInt(GAMES_PLAYED, gamesPlayed).apply();
    }

    // Keep count how many games are played during FTUE
    public void setGamesPlayed_FTUE(int counter) {
        getSharedPrefs().edit().putInt(GAMES_PLAYED_FTUE, counter).apply();
    }

    public int getGamesPlayed() {
        return getSharedPrefs().getInt(GAMES_PLAYED, 0);
    }

    public int getGamesPlayed_FTUE() {
        return getSharedPrefs().getInt(GAMES_PLAYED_FTUE, 0);
    }

    public boolean isFTUE() {
        // With a minimum of 3, for example, totals of 0 to 2 wins count as FTUE.
        return getTotalTourneyWins() < MIN_TOURNEYS_WON_FTUE_DURATION.get();
    }

    /**
     * wins week format is "wins_week" eg 2_12
     *
     * @param winsWeek wins_week eg 2_12
     * @return 2 for week 12, -1 if nothing valid is stored
     */
    public int getTotalTourneyWinsWeek(String winsWeek) {
        if (TextUtils.isEmpty(winsWeek)) {
            Logger.d("no wins counted yet");
        } else {
            Logger.d("wins per week " + winsWeek);
            try {
                // "x_12" splits into two parts but parseInt throws, which is logged and gives -1;
                // "212" has one part and also gives -1.
                String[] weekWinsData = winsWeek.split("_");
                if (weekWinsData.length != 2) {
                    Logger.d("wrong wins per week format");
                } else {
                    return Integer.parseInt(weekWinsData[0]);
                }
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
        return -1;
    }

    public void setSelectedCity(int cityId) {
        getSharedPrefs().edit().putInt(STARTED_CITY, cityId).apply();
    }

    public int getSelectedCity() {
        // 0 when no city was stored.
        return getSharedPrefs().getInt(STARTED_CITY, 0);
    }

    public boolean isWorldTourFtue() {
        return getSharedPrefs().getInt(PREF_WT_FTUE, 0) == 0;
    }

    public void setWorldTourFtue(boolean ftue) {
        // Inverted encoding: true stores 0 and false stores 1.
        getSharedPrefs().edit().putInt(PREF_WT_FTUE, ftue ? 0 : 1).apply();
    }
}
