package com.solvavex.solitaire.helpers;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Launch and play facts and the feedback-flow cooldown. */
@RunWith(RobolectricTestRunner.class)
public class StatsHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theFirstRunLastsUntilTheTutorialAndTheFirstLaunchKeepsItsTime() {
        long first = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
        StatsHelper.setAppLaunch(first, context);
        StatsHelper.setAppLaunch(System.currentTimeMillis(), context);
        assertTrue(StatsHelper.isFirstRun(context));
        StatsHelper.setFirstLaunchVersion(context);
        assertFalse(StatsHelper.isFirstRun(context));
        assertEquals(first, StatsHelper.getPrefMilisFirstAppLaunch(context));
        assertEquals(TimeUnit.MILLISECONDS.toSeconds(first), StatsHelper.getAppInstallUtcTimeSeconds(context));

        assertFalse(StatsHelper.hasPlayedIn(context, TimeUnit.DAYS.toMillis(1)));
        StatsHelper.saveLastPlayTime(context);
        assertTrue(StatsHelper.hasPlayedIn(context, TimeUnit.DAYS.toMillis(1)));
    }

    @Test
    public void theFeedbackFlowShowsOnceAWeekUntilTheAppIsRated() {
        assertTrue(StatsHelper.shouldShowFeedbackFlow(context));
        assertFalse(StatsHelper.shouldShowFeedbackFlow(context));
        context.getSharedPreferences("stats", Context.MODE_PRIVATE).edit()
                .putLong("feedback_flow_ms", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).commit();
        assertTrue(StatsHelper.shouldShowFeedbackFlow(context));

        context.getSharedPreferences("stats", Context.MODE_PRIVATE).edit().remove("feedback_flow_ms").commit();
        StatsHelper.setAppRated(context, true);
        assertFalse(StatsHelper.shouldShowFeedbackFlow(context));
    }
}
