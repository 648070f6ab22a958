package com.solvavex.solitaire.game.ftue;

import android.view.View;

/**
 * Gives the first-time tips the first say on a click.
 */
public interface FirstTimeUxHandler {

    /**
     * @return true when a tip took the click (it is shown instead of the click's action)
     */
    boolean consumeClick(View v, boolean confirm);
}
