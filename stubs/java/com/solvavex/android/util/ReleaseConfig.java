// Stand-in for the maker's ReleaseConfig: this build is the Google Play build.
package com.solvavex.android.util;

public class ReleaseConfig {
    private static final String PLATFORM_PLAY = "android";

    public static boolean isPlay() {
        return true;
    }

    public static boolean isAmazon() {
        return false;
    }

    /** Platform name sent to the game server. */
    public static String getPlatform() {
        return PLATFORM_PLAY;
    }
}
