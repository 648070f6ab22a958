package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.navigation.NavManager;

/**
 * Decides whether a screen event may be shown now; an invalid screen is skipped.
 */
public abstract class EventValidator {
    public abstract boolean valid(NavManager nm);
}
