package com.solvavex.solitaire.ui;

/**
 * Request codes of the activity results, alarms and notifications the app starts. The values stay
 * clear of the billing (100) and Play Games sign-in (9001, 9002) codes.
 */
public enum RequestCode {
    REQUEST_CODE_RATE_APP(201),
    REQUEST_CODE_XPROMO_INTERSTITIAL(202),
    freeMagic(301),
    tourneyReady(302),
    sevenDays(303),
    leaderboardWeekReset(304),
    leaderboardPreReset(305),
    leaderboardPass(306),
    inviteFriend(307),
    inactiveUser(309),
    sale(310),
    megaSale(311);

    private final int code;

    RequestCode(int code) {
        this.code = code;
    }

    public int get() {
        return code;
    }
}
