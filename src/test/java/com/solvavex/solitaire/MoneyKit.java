package com.solvavex.solitaire;

import android.os.SystemClock;

import com.solvavex.solitaire.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared steps of the money and notification tests (not a test). */
public final class MoneyKit {
    /** A fixed wall time (2027-01-15 08:00 UTC), so day and cooldown rules see a real date. */
    public static final long NOW = 1800000000000L;

    private MoneyKit() {
    }

    /** Sets the clock to NOW and starts the app through its lifecycle. */
    public static MainActivity launch() {
        SystemClock.setCurrentTimeMillis(NOW);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static void advanceDays(double days) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + (long) (days * TimeUnit.DAYS.toMillis(1)));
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
