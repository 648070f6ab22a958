package com.solvavex.standin;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Idles the main looper, where HTTP answers arrive, until the condition holds (60 s at most: the first request of a run loads the HTTP stack). */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
