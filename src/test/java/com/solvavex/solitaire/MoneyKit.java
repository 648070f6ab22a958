package com.solvavex.solitaire;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavex.solitaire.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the money and notification tests (not a test). The app reads the real clock
 * (its classes are not instrumented), so "days later" is made by back-dating what it stored.
 */
public final class MoneyKit {
    public static final long DAY = TimeUnit.DAYS.toMillis(1);
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    private MoneyKit() {
    }

    /** Starts the app through its lifecycle. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static MainActivity launch() {
        return start().get();
    }

    /** Ends the started activities, so that none stays subscribed to the event bus (call @After). */
    public static void finish() {
        List<ActivityController<MainActivity>> ending = new ArrayList<>(started);
        started.clear();
        for (ActivityController<MainActivity> c : ending) c.pause().stop().destroy();
    }

    /** Moves a stored time (ms) that many days back. */
    public static void backDate(Context context, String prefs, String key, double days) {
        SharedPreferences p = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        p.edit().putLong(key, p.getLong(key, System.currentTimeMillis()) - (long) (days * DAY)).commit();
    }

    /** Runs the main looper until the condition holds (background network answers), at most 10 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }
}
