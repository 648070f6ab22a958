package com.solvavex.solitaire.analytics;

import android.app.Application;

import net.mready.android.utils.Logger;

/**
 * The maker's own analytics backend. It cannot be reached here, so calls are recorded through
 * Logger, tagged with the device id given to init.
 */
public class MHAnalyticsHelper {

    private static String sDeviceId;

    public static void init(Application application, String deviceId) {
        sDeviceId = deviceId;
        Logger.i("MHAnalytics", "init " + application + " device " + deviceId);
    }

    public static void trackApiCall(String result, int httpStatus, String urlPath) {
        event("api", result, String.valueOf(httpStatus), urlPath);
    }

    public static void event(String category, String action, String label, String value) {
        Logger.i("MHAnalytics", "device " + sDeviceId + " " + category + "/" + action + "/" + label + "/" + value);
    }
}
