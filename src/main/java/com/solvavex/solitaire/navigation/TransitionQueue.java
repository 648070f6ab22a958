package com.solvavex.solitaire.navigation;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Ordered navigation events: the head is the event being handled, the rest waits its turn.
 */
public class TransitionQueue extends LinkedList<NavDef.Event> {

    public TransitionQueue(NavDef.Event... events) {
        if (events != null) addAll(Arrays.asList(events));
    }
}
