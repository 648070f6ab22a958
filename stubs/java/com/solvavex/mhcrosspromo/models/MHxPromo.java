// Stand-in for the maker's cross-promotion models: the placement zones the app names.
package com.solvavex.mhcrosspromo.models;

public class MHxPromo {
    /** One zone per "AdUnitType_AdUnitPlacement" name the app builds (AdsPlacementDef). */
    public enum PlacementZone {
        MOBILE_BANNER_ROUND_1, MOBILE_BANNER_ROUND_2, MOBILE_BANNER_ROUND_3,
        MOBILE_INTERSTITIAL_ROUND_1, MOBILE_INTERSTITIAL_ROUND_2, MOBILE_INTERSTITIAL_ROUND_3,
        MOBILE_BANNER_COOLDOWN_WIN, MOBILE_BANNER_COOLDOWN_LOSE,
        MOBILE_INTERSTITIAL_COOLDOWN_WIN, MOBILE_INTERSTITIAL_COOLDOWN_LOSE,
        MOBILE_INTERSTITIAL_BEFORE_NAGGING, MOBILE_INTERSTITIAL_TOURNEY_WIN,
        MOBILE_INTERSTITIAL_TOURNEY_LOSE
    }
}
