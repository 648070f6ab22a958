package com.solvavex.solitaire.ads;

/**
 * Ad unit types and placements; "TYPE_PLACEMENT" names a cross-promotion placement zone.
 */
public class AdsPlacementDef {

    public enum AdUnitType {
        MOBILE_BANNER,
        MOBILE_INTERSTITIAL
    }

    /**
     * The round placements come first, in round order: round n is values()[n - 1].
     */
    public enum AdUnitPlacement {
        ROUND_1,
        ROUND_2,
        ROUND_3,
        COOLDOWN_WIN,
        COOLDOWN_LOSE,
        BEFORE_NAGGING,
        TOURNEY_WIN,
        TOURNEY_LOSE;

        public static AdUnitPlacement getCooldown(boolean tourneyWon) {
            return tourneyWon ? COOLDOWN_WIN : COOLDOWN_LOSE;
        }
    }
}
