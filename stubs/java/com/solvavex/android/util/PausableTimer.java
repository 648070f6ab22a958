// Stand-in for the maker's PausableTimer: a countdown on the main looper that can pause and resume.
package com.solvavex.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down from a length, calling {@link #onTick(long)} every interval and {@link #onFinish()}
 * at zero. {@link #pause()} keeps the remaining time; {@link #resume()} goes on from it.
 */
public abstract class PausableTimer {
    private final long lengthMs;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remainingMs;
    private long endAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            remainingMs = Math.max(0, endAt - SystemClock.elapsedRealtime());
            if (remainingMs == 0) {
                running = false;
                onTick(0);
                onFinish();
            } else {
                onTick(remainingMs);
                handler.postDelayed(this, Math.min(intervalMs, remainingMs));
            }
        }
    };

    public PausableTimer(long lengthMs, long intervalMs) {
        this.lengthMs = lengthMs;
        this.intervalMs = intervalMs;
        this.remainingMs = lengthMs;
    }

    /** Starts from the full length. */
    public void start() {
        remainingMs = lengthMs;
        resume();
    }

    public void pause() {
        if (!running) return;
        remainingMs = Math.max(0, endAt - SystemClock.elapsedRealtime());
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (running) return;
        running = true;
        endAt = SystemClock.elapsedRealtime() + remainingMs;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /** Stops without calling {@link #onFinish()}. */
    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public long getRemaining() {
        return running ? Math.max(0, endAt - SystemClock.elapsedRealtime()) : remainingMs;
    }

    protected abstract void onTick(long remainingMs);

    protected abstract void onFinish();
}
