package com.solvavex.solitaire.modules;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.events.TimerEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The end-of-round countdown as GameFragment.startCountdown runs it. */
@RunWith(RobolectricTestRunner.class)
public class EndGameTimerTest {

    private final List<Long> ticks = new ArrayList<>();

    public class Listener {
        @Subscribe
        public void onTimer(TimerEvent event) {
            if (event.sender instanceof EndGameTimer) ticks.add(event.getRemaining());
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void register() {
        GlobalEventBus.get().register(listener);
    }

    @After
    public void unregister() {
        GlobalEventBus.get().unregister(listener);
    }

    @Test
    public void countsDownEverySecondToZeroUntilReplacedOrDestroyed() {
        EndGameTimer timer = new EndGameTimer();
        timer.initTimer(3000);
        timer.getTimer().start();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(3000L, 2000L, 1000L, 0L), ticks);

        ticks.clear();
        timer.initTimer(3000);
        timer.getTimer().start();
        timer.initTimer(2000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("a replaced countdown posts nothing", 0, ticks.size());
        timer.getTimer().start();
        timer.onDestroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("nor a destroyed one", 0, ticks.size());
        assertNull(timer.getTimer());
    }
}
