package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.TransitionQueue;

/**
 * Handles the event at the head of a queue for the screen on top of the navigation stack.
 * Returns true when the event was handled.
 */
public abstract class EventHandler {
    public abstract boolean onEvent(TransitionQueue queue, NavManager manager);
}
