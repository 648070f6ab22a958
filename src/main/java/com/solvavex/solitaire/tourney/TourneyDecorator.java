package com.solvavex.solitaire.tourney;

/**
 * Mode of the running tourney as TourneyHelper sees it: the standard tour. Each mode keeps its own
 * cooldown under its own preferences key.
 */
public class TourneyDecorator {

    private static final String PREF_NEXT_TOURNEY = "next_tourney";

    /**
     * @return key in the "tourney" preferences holding the epoch ms of the next free tourney
     */
    public String getNextTourneyPref() {
        return PREF_NEXT_TOURNEY;
    }
}
