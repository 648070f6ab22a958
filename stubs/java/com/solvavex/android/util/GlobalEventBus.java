// Stand-in for the maker's GlobalEventBus: one app-wide Otto bus.
package com.solvavex.android.util;

import com.squareup.otto.Bus;

public class GlobalEventBus {
    private static Bus bus;

    public static synchronized Bus get() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }

    /** Drops the bus; the next {@link #get()} makes a new one. */
    public static synchronized void onDestroy() {
        bus = null;
    }
}
