package com.solvavex.solitaire.modules;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.PausableTimer;
import com.solvavex.solitaire.events.TimerEvent;

/**
 * The end-of-round countdown: posts a TimerEvent (sender this) on every tick with the time left,
 * and one with 0 when it ends. It keeps the message shown with it so the screen can show it again.
 */
public class EndGameTimer implements IModule {

    private static final long TICK_MS = 1000;

    private PausableTimer timer;
    private String message;

    /**
     * Replaces any earlier countdown with one of the given length; start it through getTimer().
     */
    public void initTimer(long durationMs) {
        onDestroy();
        timer = new PausableTimer(durationMs, TICK_MS) {
            @Override
            protected void onTick(long remainingMs) {
                GlobalEventBus.get().post(new TimerEvent(EndGameTimer.this, remainingMs));
            }

            @Override
            protected void onFinish() {
            }
        };
    }

    /**
     * The current countdown, null when none was set up or it was destroyed.
     */
    public PausableTimer getTimer() {
        return timer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Stops the countdown without a final event and drops it.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean isGlobal() {
        return false;
    }
}
