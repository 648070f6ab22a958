// Stand-in for the Crashlytics crash reporter: logs what it is given.
package com.crashlytics.android;

import net.mready.android.utils.Logger;

public class Crashlytics {
    public static void log(String message) {
        Logger.d("Crashlytics log:", message);
    }

    /**
     * Only logs locally, unlike Crashlytics, which records a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Logger.e("Crashlytics exception:", throwable);
    }

    public static void setString(String key, String value) {
        Logger.d("Crashlytics key:", key, "=", value);
    }

    public static void setUserIdentifier(String identifier) {
        Logger.d("Crashlytics user:", identifier);
    }
}
