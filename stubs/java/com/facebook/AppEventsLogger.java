// Stand-in for the Facebook SDK 3.x AppEventsLogger: logs the app's activation.
package com.facebook;

import android.content.Context;

import net.mready.android.utils.Logger;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Logger.d("Facebook app events: activateApp");
    }

    public static void deactivateApp(Context context) {
        Logger.d("Facebook app events: deactivateApp");
    }
}
