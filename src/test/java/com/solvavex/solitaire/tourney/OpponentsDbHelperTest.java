/*
 * Checks how Tourney and OpponentsDbHelper draw opponents from the bundled table. The first test
 * builds six Tourney objects in a row on one context. Each must hold the user first plus seven
 * distinct opponents never drawn in an earlier tourney, so the no-repeat rule has to hold across
 * Tourney instances. The second test calls getRandomOpponents directly with a country id, a flag
 * and a gender value, and checks the count, the distinct names and the fields of what comes back.
 */
package com.solvavex.solitaire.tourney;

import android.content.Context;

import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.modules.CountryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The opponents of a tourney: seven distinct ones, rotated from one tourney to the next, filtered
 * by country (any country when it has none) and by gender.
 */
@RunWith(RobolectricTestRunner.class)
public class OpponentsDbHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Collapses players into distinct names, so a set's size counts how many different opponents a
     * list holds.
     */
    private static Set<String> names(List<Player> players) {
        Set<String> names = new HashSet<>();
        for (Player p : players) names.add(p.getName());
        return names;
    }

    @Test
    public void eachTourneyHasSevenDistinctOpponentsNotMetInTheTourneysBefore() {
        Set<String> met = new HashSet<>();
        // 48 opponents in the table: six tourneys meet 42 different ones
        for (int t = 0; t < 6; t++) {
            // A new Tourney on each pass: the earlier draws are not remembered inside one object,
            // so this checks what persists between them.
            Tourney tourney = new Tourney(context, new Player("me"), null, false, -1, false);
            List<Player> players = tourney.getFirstRoundPlayers();
            assertEquals(8, players.size());
            // The player passed to the constructor always sits at index 0 of the eight first-round
            // players; getOpponents gives the other seven.
            assertEquals("me", players.get(0).getName());
            Set<String> opponents = names(tourney.getOpponents());
            assertEquals(7, opponents.size());
            for (String name : opponents) assertFalse(name + " met again in tourney " + t, met.contains(name));
            met.addAll(opponents);
        }
    }

    @Test
    public void aCountrysOpponentsAreRepeatedUpToSevenAndAnEmptyCountryFallsBackToAll() {
        CountryHelper countries = new CountryHelper(context);
        int france = countries.getCountryIdIso2("FR");
        OpponentsDbHelper db = new OpponentsDbHelper(context);
        // France has only four opponents in the table, so seven picks with the third argument true
        // repeat them: the list keeps length 7 with 4 distinct names, all carrying France's id.
        List<Player> french = db.getRandomOpponents(7, france, true, 0);
        assertEquals(7, french.size());
        assertEquals(4, names(french).size());
        for (Player p : french) assertEquals(france, p.getCountry());

        int mexico = countries.getCountryIdIso2("MX");
        // Mexico has no opponents in the table, so the draw falls back to all countries and yields
        // seven distinct names.
        List<Player> any = db.getRandomOpponents(7, mexico, false, 0);
        assertEquals(7, names(any).size());

        // Country -1 with gender 2: every returned player must have gender 2.
        for (Player p : db.getRandomOpponents(7, -1, false, 2)) assertEquals(2, p.getGender());
        db.close();
    }
}
