// Stand-in for mReady's Logger: joins its parts into one android.util.Log message.
package net.mready.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Solitaire";

    public static void d(Object... parts) {
        Log.d(TAG, join(parts), throwable(parts));
    }

    public static void i(Object... parts) {
        Log.i(TAG, join(parts), throwable(parts));
    }

    public static void v(Object... parts) {
        Log.v(TAG, join(parts), throwable(parts));
    }

    public static void e(Object... parts) {
        Log.e(TAG, join(parts), throwable(parts));
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(p);
        }
        return sb.toString();
    }

    /** The first Throwable among the parts, so its stack trace is logged too. */
    private static Throwable throwable(Object... parts) {
        for (Object p : parts) {
            if (p instanceof Throwable) return (Throwable) p;
        }
        return null;
    }
}
