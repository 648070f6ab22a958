// Stand-in for the maker's TimeUtil: time conversions and formatting.
package com.solvavex.android.util;

import java.util.Locale;

public class TimeUtil {
    public static long msToSeconds(long ms) {
        return ms / 1000;
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String getFormattedTime(long seconds) {
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
