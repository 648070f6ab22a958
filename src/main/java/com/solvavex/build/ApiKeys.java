/*
 * Holds the build's fixed key strings and app ids. The two Swrve getters pick the Google or the
 * Amazon value from ReleaseConfig.isPlay() each time they are called.
 */
package com.solvavex.build;

import com.solvavex.android.util.ReleaseConfig;

public class ApiKeys {

    private static final String ApiKey_S1 = "YOUR_WEB_API_KEY";
    private static final String ApiKey_S3 = "YOUR_SECONDARY_API_KEY";

    private static final String WEB_API_KEY = ApiKey_S1;

    public static final String AMAZON_API_KEY_LIVE = "YOUR_AMAZON_SWRVE_API_KEY";
    public static final int AMAZON_APP_ID_LIVE = 0;

    public static final String GOOGLE_API_KEY_LIVE = "YOUR_GOOGLE_SWRVE_API_KEY";
    public static final int GOOGLE_APP_ID_LIVE = 0;




    public static String getWebKey() {
        return WEB_API_KEY;
    }

    public static int getSwrveAppId() {
        // Any build where isPlay() is false gets the Amazon id, not only Amazon builds.
        return ReleaseConfig.isPlay() ? GOOGLE_APP_ID_LIVE : AMAZON_APP_ID_LIVE;
    }

    public static String getSwrveApiKey() {
        return ReleaseConfig.isPlay() ? GOOGLE_API_KEY_LIVE : AMAZON_API_KEY_LIVE;
    }
}
