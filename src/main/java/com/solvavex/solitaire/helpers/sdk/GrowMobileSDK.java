package com.solvavex.solitaire.helpers.sdk;

import net.mready.android.utils.Logger;

/**
 * GrowMobile install/open attribution. No such service can be reached here: opens are logged.
 */
public class GrowMobileSDK {

    public static void reportOpen() {
        Logger.i("GrowMobile", "open " + System.currentTimeMillis());
    }
}
