package com.solvavex.solitaire.ui.modals;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.facebook.Session;
import com.solvavex.build.custom.dimension.SavedConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.googleiabutils.PaidBilling;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.standin.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the screen tests (not a test): the game-server stand-in, the app on a later run, its top
 * screen, and the teardown of what a test changed (flags, billing answer, Facebook session).
 */
abstract class Screens {
    private static ActivityController<MainActivity> controller;
    private SavedConfig saved;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @Before
    public void save() {
        saved = SavedConfig.save();
    }

    @After
    public void tearDown() {
        PaidBilling.reset();
        if (controller != null) {
            // the activity's onDestroy tears down the app's event bus
            controller.get().finish();
            controller.pause().stop().destroy();
            controller = null;
        }
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
        ShadowLooper.idleMainLooper();
        saved.restore();
    }

    /** Launches the app past its first run: the main menu shows. */
    static MainActivity launch() {
        StatsHelper.setFirstLaunchVersion(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The activity goes behind another app's screen (a login, a store page) and comes back. */
    static void leaveAndReturn() {
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Posts navigation events as the app's screens do. */
    static void post(NavDef.Event... events) {
        NavManager.post(new NavEvent(Screens.class, events));
        ShadowLooper.idleMainLooper();
    }

    static NavDef.Event top(MainActivity activity) {
        return activity.getNavigation().getStack().getLast();
    }

    /** The modal on top, as the activity shows it. */
    static Fragment modal(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.modalContainer);
    }

    static void click(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    static void back(MainActivity activity) {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }
}
