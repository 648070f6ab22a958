package com.solvavex.solitaire.game.ftue;

import android.view.View;

/**
 * Wraps a click listener: the first click on a view with a tip shows the tip instead, every other
 * click goes to the wrapped listener.
 */
public class FtueOnClickListener implements View.OnClickListener {

    private final FirstTimeUxHandler handler;
    private final View.OnClickListener listener;

    public FtueOnClickListener(FirstTimeUxHandler handler, View.OnClickListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (handler != null && handler.consumeClick(v, false)) {
            return;
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
