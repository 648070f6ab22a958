/*
 * Runs the world tour through a launched MainActivity with the FlowKit helpers. toMap launches the
 * activity and gets past the tutorial to the map. pick taps a city in the map's list and goes past
 * the offers. Each test then checks the navigation stack, the selected city and the tourney state.
 * The controller and activity fields are set only by toMap and are torn down by finish after each
 * test, so every test has to begin with toMap.
 */
package com.solvavex.solitaire.worldtour;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.navigation.NavDef.Event;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.standin.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static com.solvavex.solitaire.navigation.FlowKit.click;
import static com.solvavex.solitaire.navigation.FlowKit.game;
import static com.solvavex.solitaire.navigation.FlowKit.launch;
import static com.solvavex.solitaire.navigation.FlowKit.pastOffers;
import static com.solvavex.solitaire.navigation.FlowKit.screen;
import static com.solvavex.solitaire.navigation.FlowKit.top;
import static com.solvavex.solitaire.navigation.FlowKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The world tour through the real activity: the map, a city's bracket, its stars and its win.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldTourFlowTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void serverOff() {
        GameServer.stop();
    }

    @After
    public void finish() {
        // Fails with a null controller if the test did not call toMap.
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    /** The main menu's World Tour: the tutorial on the first world-tour run, then the map. */
    private void toMap() {
        controller = launch(true);
        activity = controller.get();
        // Posts the tutorial and the world-tour flow together; on the first run the tutorial
        // shows, and Continue leaves only the map on the stack.
        GlobalEventBus.get().post(new NavEvent(this, Event.tutorial_world_tour, Event.tourney_flow_wt));
        ShadowLooper.idleMainLooper();
        click(activity, Event.tutorial_world_tour, R.id.btnContinue);
        assertEquals(Arrays.asList(Event.standard_map_wt), activity.getNavigation().getStack());
    }

    /** Picks the city on the map and goes on to its bracket. */
    private CityInfo pick(int cityId) {
        return pick(cityId, Event.tourney_tree);
    }

    /** Picks the city on the map and goes on, past the offers, to that screen. */
    private CityInfo pick(int cityId, Event next) {
        List<CityInfo> cities = activity.getWorldTour().getCities();
        for (int i = 0; i < cities.size(); i++) {
            // Cities are matched by id, and i is used as the list position, so the map's list must
            // keep the order of getCities.
            if (cities.get(i).id != cityId) continue;
            ListView list = (ListView) screen(activity, Event.standard_map_wt.getFragmentClass()).getView().findViewById(R.id.listCities);
            // Passes no row view, so the map's handler has to work from the position alone.
            list.performItemClick(null, i, i);
            ShadowLooper.idleMainLooper();
            pastOffers(activity, next);
            // The selected city is checked so that a tap on the wrong row fails here.
            assertEquals(cityId, activity.getTourneyHelper().getSelectedCity());
            return cities.get(i);
        }
        // Reached only when no city has that id.
        throw new AssertionError("no city " + cityId);
    }

    private int countryId(String iso2) {
        return activity.getCountryHelper().getCountryIdIso2(iso2);
    }

    @Test
    public void aCitysBracketHasThatCountrysOpponentsNamedOrDrawnFromItsOwn() {
        toMap();
        // Paris: the country has names, so the opponents get French names and country
        pick(1);
        List<Player> opponents = activity.getCurrentTourney().getOpponents();
        // Seven opponents; each must be French and carry one of the eight names listed.
        assertEquals(7, opponents.size());
        List<String> french = Arrays.asList("Lea", "Jules", "Manon", "Arthur", "Ines", "Gabriel", "Zoe", "Raphael");
        for (Player p : opponents) {
            assertEquals(countryId("FR"), p.getCountry());
            assertTrue(p.getName(), french.contains(p.getName()));
        }

        // Tokyo: no names, so opponents are drawn from the country's own
        GlobalEventBus.get().post(new NavEvent(this, Event.tourney_flow_wt));
        ShadowLooper.idleMainLooper();
        assertEquals(Event.standard_map_wt, top(activity));
        pick(8);
        opponents = activity.getCurrentTourney().getOpponents();
        assertEquals(7, opponents.size());
        for (Player p : opponents) assertEquals(countryId("JP"), p.getCountry());
    }

    @Test
    public void closingTheMapReturnsToTheMainMenuWhichLeavesTheWorldTourAndALaterStartOpensTheMap() {
        toMap();
        click(activity, Event.standard_map_wt, R.id.btnClose);
        assertEquals(Arrays.asList(Event.root), activity.getNavigation().getStack());
        // -1 is how the helper reports no selected city.
        assertEquals(-1, activity.getTourneyHelper().getSelectedCity());

        // the tutorial was seen: the main menu's World Tour goes straight on to the map
        GlobalEventBus.get().post(new NavEvent(this, Event.tutorial_world_tour, Event.tourney_flow_wt));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Event.standard_map_wt), activity.getNavigation().getStack());
    }

    @Test
    public void aWorldTourForfeitsWaitHoldsOnlyTheWorldTour() {
        toMap();
        pick(3);
        // Plays into round 1, then back and Cancel leave the game: the stack is the root and no
        // city is selected.
        game(activity, 1);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Event.root), activity.getNavigation().getStack());
        assertEquals(-1, activity.getTourneyHelper().getSelectedCity());

        // Play starts a standard tourney at once
        activity.findViewById(R.id.btnPlay).performClick();
        ShadowLooper.idleMainLooper();
        // A standard tourney reaches its bracket, so the wait does not apply to it.
        pastOffers(activity, Event.tourney_tree);

        // while the world tour waits
        GlobalEventBus.get().post(new NavEvent(this, Event.tourney_flow_wt));
        ShadowLooper.idleMainLooper();
        // The same city now leads to the cooldown screen instead of its bracket.
        pick(3, Event.cooldown);
    }

    @Test
    public void fullDealsInAllRoundsEarnTheCitysThreeStarsItsWinScreenAndANewTourneyThere() {
        toMap();
        pick(2);
        for (int round = 1; round <= 3; round++) {
            // Each round is won with finishGame_WIN_4K; rounds 1 and 2 then go through the share
            // screen's Continue, and round 3 goes on to the win screen.
            game(activity, round).finishGame_WIN_4K();
            if (round < 3) {
                until(activity, Event.share, 20);
                click(activity, Event.share, R.id.btnContinue);
            }
        }
        until(activity, Event.tourney_win_wt, 20);
        // Three full wins give city 2 three stars.
        assertEquals(3, activity.getWorldTour().getStars(2));
        View win = screen(activity, Event.tourney_win_wt.getFragmentClass()).getView();
        assertEquals("London", ((TextView) win.findViewById(R.id.mainMenuPlayTv)).getText().toString());
        ViewGroup stars = (ViewGroup) win.findViewById(R.id.goldStarsContainer);
        for (int i = 0; i < 3; i++) assertEquals(View.VISIBLE, stars.getChildAt(i).getVisibility());

        // a world-tour winner waits for nothing: the next tourney in the city starts
        click(activity, Event.tourney_win_wt, R.id.btnContinue);
        pastOffers(activity, Event.tourney_tree);
        // Continue from the win keeps city 2 selected and starts the new tourney at round 1, with
        // one tourney win counted.
        assertEquals(2, activity.getTourneyHelper().getSelectedCity());
        assertEquals(1, activity.getCurrentTourney().getCurrentRound());
        assertEquals(1, activity.getTourneyHelper().getTotalTourneyWins());
    }
}
