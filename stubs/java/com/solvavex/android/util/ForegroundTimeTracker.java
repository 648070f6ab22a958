// Stand-in for the maker's ForegroundTimeTracker: measures time since start().
package com.solvavex.android.util;

import android.os.SystemClock;

public class ForegroundTimeTracker {
    private long startMs = SystemClock.elapsedRealtime();

    /** (Re)starts the measurement. */
    public void start() {
        startMs = SystemClock.elapsedRealtime();
    }

    public long getElapsedTimeMs() {
        return SystemClock.elapsedRealtime() - startMs;
    }
}
