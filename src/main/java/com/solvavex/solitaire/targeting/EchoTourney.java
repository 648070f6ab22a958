package com.solvavex.solitaire.targeting;

import android.content.Context;

import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.models.conditions.ConditionParam;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;

import net.mready.android.utils.Logger;

/**
 * Echoes the player's tourney wins to the targeting parameters (cross-promotion conditions and
 * the analytics user dimension).
 */
public class EchoTourney {

    private final Context context;

    public EchoTourney(Context context) {
        this.context = context;
    }

    public void echo(int totalTourneyWins) {
        Logger.d("echo tourney wins " + totalTourneyWins + " " + context);
        MHCrossPromo.setParam(ConditionParam.Name.tournament_wins, totalTourneyWins);
        GoogleAnalyticsHandler.setTourneyWins(totalTourneyWins);
    }
}
