/*
 * Tests the notification receivers by reading the alarms the app armed through Robolectric's
 * AlarmManager shadow. Each receiver is then called directly with the saved intent, without
 * waiting for the alarm time. Apps start through MoneyKit's start and launch, and backDate ages
 * stored times so a receiver finds a notice due. Posted notices are looked up in the
 * NotificationManager shadow by their NotificationId. Teardown finishes the app and turns off the
 * four notification flags that some tests switch on, so none stays on for the next test.
 */
package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.GCMHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.receivers.BaseBroadcastReceiver.NotificationId;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.concurrent.TimeUnit;

import static com.solvavex.solitaire.MoneyKit.DAY;
import static com.solvavex.solitaire.MoneyKit.await;
import static com.solvavex.solitaire.MoneyKit.backDate;
import static com.solvavex.solitaire.MoneyKit.finish;
import static com.solvavex.solitaire.MoneyKit.launch;
import static com.solvavex.solitaire.MoneyKit.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @After
    public void flagsOff() {
        finish();
        for (FeatureDef f : new FeatureDef[]{FeatureDef.FT_NOTIFICATION_SALE, FeatureDef.FT_NOTIFICATION_INACTIVE_USER,
                FeatureDef.FT_LEADERBOARD_WEEK_PRE_RESET_NOTIFICATIONS, FeatureDef.FT_LEADERBOARD_WEEK_RESET_NOTIFICATION}) {
            Config.set(f.get(), false);
        }
    }

    /**
     * Returns the first scheduled alarm whose pending intent names that receiver class as its
     * component, skipping intents without a component. Returns null when none is armed, which the
     * tests use to check that an alarm was cancelled.
     */
    private static ScheduledAlarm alarm(Class<?> receiver) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) return a;
        }
        return null;
    }

    /** Delivers the armed alarm's intent to its receiver. */
    private static void fire(Class<? extends BroadcastReceiver> receiver) throws Exception {
        ScheduledAlarm a = alarm(receiver);
        assertNotNull(receiver.getSimpleName() + " armed", a);
        // A new receiver instance gets the alarm's own saved intent, so its action and extras
        // match what the alarm would deliver.
        receiver.newInstance().onReceive(RuntimeEnvironment.getApplication(), shadowOf(a.operation).getSavedIntent());
    }

    private static Notification posted(NotificationId id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notice with that id is posted.
        return shadowOf(nm).getNotification(id.get());
    }

    @Test
    public void freeMagicNoticeIsArmedForTheNextDayAndPostedWhenDue() throws Exception {
        ActivityController<MainActivity> app = start();
        MainActivity activity = app.get();
        long due = MagicHelper.getNextFreeMagicTime(activity);
        long at = alarm(FreeMagicReceiver.class).triggerAtTime;
        // The alarm may fall anywhere within the day after the free-magic due time, but never
        // before it.
        assertTrue(at >= due && at < due + DAY);
        fire(FreeMagicReceiver.class);
        // Firing before the free magic is due posts nothing; backDate ages the last claim by one
        // day, so the second firing finds it due.
        assertNull(posted(NotificationId.freeMagic));
        backDate(activity, MagicHelper.PREFS_MAGIC, "free_magic_last_claim", 1);
        fire(FreeMagicReceiver.class);
        assertNotNull(posted(NotificationId.freeMagic));
        app.pause().resume();
        assertNull("coming back to the app clears the notices", posted(NotificationId.freeMagic));
    }

    @Test
    public void weekResetNoticeFollowsItsFlagsAndArmsTheNext() throws Exception {
        launch();
        // With both leaderboard flags off nothing is posted. With them on, the reset notice is
        // posted and a new alarm is armed in the future.
        fire(WeekResetReceiver.class);
        assertNull(posted(NotificationId.leaderboardWeekReset));
        Config.set(FeatureDef.FT_LEADERBOARD_WEEK_PRE_RESET_NOTIFICATIONS.get(), true);
        Config.set(FeatureDef.FT_LEADERBOARD_WEEK_RESET_NOTIFICATION.get(), true);
        fire(WeekResetReceiver.class);
        assertNotNull(posted(NotificationId.leaderboardWeekReset));
        assertTrue(alarm(WeekResetReceiver.class).triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void leavingTheAppArmsTheComeBackNotices() throws Exception {
        long now = System.currentTimeMillis();
        MainActivity activity = start().pause().stop().get();
        long at = alarm(SevenDaysReceiver.class).triggerAtTime;
        // now is read before start, so the window allows for the time start takes: from 7 days to
        // 8 days plus a minute after leaving.
        assertTrue(at >= now + 7 * DAY && at < now + 8 * DAY + 60000);
        fire(SevenDaysReceiver.class);
        assertNull("just left", posted(NotificationId.sevenDays));
        // Ageing the last play by 7.01 days puts it just past the seven-day mark; exactly 7 could
        // fall short by the milliseconds the test has already run.
        backDate(activity, "stats", "last_play_ms", 7.01);
        fire(SevenDaysReceiver.class);
        assertNotNull(posted(NotificationId.sevenDays));
        // Recording a play now makes the user recent again for the inactivity checks below.
        StatsHelper.saveLastPlayTime(activity);

        assertEquals(AlarmManager.INTERVAL_DAY, alarm(InactivityReceiver.class).interval);
        Config.set(FeatureDef.FT_NOTIFICATION_INACTIVE_USER.get(), true);
        // With the flag on and a recent play, the daily alarm stays armed; with the flag off the
        // receiver cancels it.
        fire(InactivityReceiver.class);
        assertNotNull("played lately: checked again tomorrow", alarm(InactivityReceiver.class));
        Config.set(FeatureDef.FT_NOTIFICATION_INACTIVE_USER.get(), false);
        fire(InactivityReceiver.class);
        assertNull("notices off: the daily check stops", alarm(InactivityReceiver.class));
        // A boot broadcast, delivered directly, re-arms the check even though the flag is still
        // off.
        new InactivityReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull("re-armed at boot", alarm(InactivityReceiver.class));
    }

    @Test
    public void saleNoticesCoverTheNextSaleAndTheMegaSaleEnd() throws Exception {
        // An install nine days back puts the day-10 sale one day ahead, so its alarm is armed but
        // not yet due.
        StatsHelper.setAppLaunch(System.currentTimeMillis() - 9 * DAY, RuntimeEnvironment.getApplication());
        MainActivity activity = start().pause().stop().get();
        // The install time is stored in seconds; in milliseconds it gives the exact trigger: an
        // install at T ms fires at T + 864,000,000.
        long install = TimeUnit.SECONDS.toMillis(StatsHelper.getAppInstallUtcTimeSeconds(activity));
        assertEquals("the day-10 sale of a non-buyer", install + 10 * DAY, alarm(SaleReceiver.class).triggerAtTime);
        assertNull(alarm(MegaSaleReceiver.class));
        Config.set(FeatureDef.FT_NOTIFICATION_SALE.get(), true);
        fire(SaleReceiver.class);
        assertNull("not started yet", posted(NotificationId.sale));
        // First launch moves to ten days and a minute ago (install was nine days back, minus one
        // more day and a minute). The day-10 sale therefore started a minute earlier, and the
        // second firing posts it.
        StatsHelper.setPrefMiliFirstAppLaunch(install - DAY - 60000, activity);
        fire(SaleReceiver.class);
        assertNotNull(posted(NotificationId.sale));

        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        activity.getMagicHelper().updateSale();
        long left = MagicHelper.getSaleEnd(activity) - System.currentTimeMillis();
        // After updateSale a sale is active and ends about a day from now, with ten seconds
        // allowed for the test's run.
        assertTrue("a mega sale runs a day", MagicHelper.isSaleActive(activity) && left > DAY - 10000 && left <= DAY);
        // The mega-sale reminder is armed exactly REMIND_BEFORE_END_MS before the sale ends.
        assertEquals(MagicHelper.getSaleEnd(activity) - MegaSaleReceiver.REMIND_BEFORE_END_MS, alarm(MegaSaleReceiver.class).triggerAtTime);
        fire(MegaSaleReceiver.class);
        assertNotNull(posted(NotificationId.sale));
    }

    @Test
    public void tourneyReadyNoticeComesAtTheEndOfTheWait() throws Exception {
        MainActivity activity = launch();
        TourneyHelper tourneys = new TourneyHelper(activity);
        long now = System.currentTimeMillis();
        tourneys.startTourneyWait();
        tourneys.setupNotification();
        long at = alarm(TourneyReadyReceiver.class).triggerAtTime;
        // startTourneyWait followed by setupNotification arms the ready alarm at the wait's end,
        // within ten seconds after now plus TOURNEY_WAIT_MS.
        assertTrue(at >= now + TourneyHelper.TOURNEY_WAIT_MS && at < now + TourneyHelper.TOURNEY_WAIT_MS + 10000);
        fire(TourneyReadyReceiver.class);
        assertNotNull(posted(NotificationId.tourneyReady));
    }

    /**
     * Builds a push intent with the receive action; a null type or message id leaves that extra
     * out.
     */
    private static Intent push(String type, String messageId) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (type != null) push.putExtra("push_type", type);
        if (messageId != null) push.putExtra("message_id", messageId);
        return push;
    }

    @Test
    public void pushesShowOnlyThoseWithAMessage() throws Exception {
        MainActivity activity = launch();
        // Registration completes after launch, so await polls until a registration id is stored.
        assertTrue("registered for pushes at start", await(() -> !new GCMHelper().getRegistrationId(activity).isEmpty()));
        GcmBroadcastReceiver receiver = new GcmBroadcastReceiver();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Silent types, an unknown type, and a leaderboard pass with an unknown message id each
        // post nothing.
        for (String silent : new String[]{"silent", "update", "no_such_type"}) receiver.onReceive(activity, push(silent, null));
        receiver.onReceive(activity, push("leaderboard_pass", "no_such_id"));
        assertEquals(0, shadowOf(nm).size());

        // An invite push needs no message id; its notice is looked up by its raw id.
        receiver.onReceive(activity, push("invite_friend", null));
        assertNotNull(shadowOf(nm).getNotification(10005));
        // A known message id chooses the text: friend gives the passed-by-friend string, making
        // two notices in all.
        receiver.onReceive(activity, push("leaderboard_pass", "friend"));
        assertEquals(activity.getString(R.string.notification_passed_by_friend),
                shadowOf(posted(NotificationId.leaderboardPass)).getContentText());
        assertEquals(2, shadowOf(nm).size());
    }
}
