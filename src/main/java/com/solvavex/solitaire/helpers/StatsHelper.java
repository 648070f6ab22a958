package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import net.mready.android.utils.PlatformUtils;

/**
 * App-wide usage facts kept in the "stats" preferences: the first launch, the last play, the
 * version first launched, whether the app was rated, and whether the world tour tutorial was
 * seen.
 */
public class StatsHelper {

    private static final String PREFS_STATS = "stats";

    private static final String KEY_FIRST_LAUNCH_MS = "first_launch_ms";
    private static final String KEY_LAST_PLAY_MS = "last_play_ms";
    private static final String KEY_FIRST_LAUNCH_VERSION = "first_launch_version";
    private static final String KEY_APP_RATED = "app_rated";
    private static final String KEY_WT_TUTORIAL_SEEN = "wt_tutorial_seen";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
    }

    /**
     * Records a launch: the first one becomes the first launch time.
     */
    public static void setAppLaunch(long timeMs, Context context) {
        if (!prefs(context).contains(KEY_FIRST_LAUNCH_MS)) {
            setPrefMiliFirstAppLaunch(timeMs, context);
        }
    }

    /**
     * True until the first run's tutorial stored the first launch version.
     */
    public static boolean isFirstRun(Context context) {
        return getFirstLaunchVersionCode(context) == 0;
    }

    /**
     * The first launch time in ms, now when no launch was counted yet.
     */
    public static long getPrefMilisFirstAppLaunch(Context context) {
        return prefs(context).getLong(KEY_FIRST_LAUNCH_MS, System.currentTimeMillis());
    }

    public static void setPrefMiliFirstAppLaunch(long timeMs, Context context) {
        prefs(context).edit().putLong(KEY_FIRST_LAUNCH_MS, timeMs).commit();
    }

    /**
     * The install time as the first launch, in UTC seconds.
     */
    public static long getAppInstallUtcTimeSeconds(Context context) {
        return TimeUnit.MILLISECONDS.toSeconds(getPrefMilisFirstAppLaunch(context));
    }

    public static void saveLastPlayTime(Context context) {
        prefs(context).edit().putLong(KEY_LAST_PLAY_MS, System.currentTimeMillis()).commit();
    }

    /**
     * The last play time in ms, 0 when never played.
     */
    public static long getLastPlayTs(Context context) {
        return prefs(context).getLong(KEY_LAST_PLAY_MS, 0);
    }

    /**
     * True when the last play is less than periodMs ago.
     */
    public static boolean hasPlayedIn(Context context, long periodMs) {
        return System.currentTimeMillis() - getLastPlayTs(context) < periodMs;
    }

    /**
     * Stores the running version code as the one first launched.
     */
    public static void setFirstLaunchVersion(Context context) {
        prefs(context).edit().putInt(KEY_FIRST_LAUNCH_VERSION, PlatformUtils.getApplicationVersionCode(context)).commit();
    }

    /**
     * The version code first launched, 0 when not known.
     */
    public static int getFirstLaunchVersionCode(Context context) {
        return prefs(context).getInt(KEY_FIRST_LAUNCH_VERSION, 0);
    }

    public static void setAppRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean(KEY_APP_RATED, rated).commit();
    }

    /**
     * The feedback flow is offered until the app is rated.
     */
    public static boolean shouldShowFeedbackFlow(Context context) {
        return !prefs(context).getBoolean(KEY_APP_RATED, false);
    }

    public static boolean isWorldTourFirstRun(Context context) {
        return !prefs(context).getBoolean(KEY_WT_TUTORIAL_SEEN, false);
    }

    public static void setWorldTourTutorialSeen(Context context) {
        prefs(context).edit().putBoolean(KEY_WT_TUTORIAL_SEEN, true).commit();
    }
}
