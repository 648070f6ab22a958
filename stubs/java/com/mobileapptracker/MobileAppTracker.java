// Stand-in for the MobileAppTracker (TUNE) attribution SDK: logs what it is given.
package com.mobileapptracker;

import android.content.Context;

import net.mready.android.utils.Logger;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    public static synchronized MobileAppTracker init(Context context) {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        return instance;
    }

    public void measureEvent(String eventName) {
        Logger.d("MobileAppTracker event:", eventName);
    }
}
