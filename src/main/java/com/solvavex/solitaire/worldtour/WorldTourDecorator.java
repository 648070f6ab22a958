package com.solvavex.solitaire.worldtour;

import com.solvavex.solitaire.tourney.TourneyDecorator;

/**
 * World tour mode: its cooldown runs apart from the standard tour's.
 */
public class WorldTourDecorator extends TourneyDecorator {

    private static final String PREF_NEXT_TOURNEY_WT = "next_tourney_wt";

    @Override
    public String getNextTourneyPref() {
        return PREF_NEXT_TOURNEY_WT;
    }
}
