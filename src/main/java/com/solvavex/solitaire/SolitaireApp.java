package com.solvavex.solitaire;

import android.app.Application;

/**
 * The application: remembers whether this process already ran its start work.
 */
public class SolitaireApp extends Application {
    private boolean appStarted;

    public boolean isAppStarted() {
        return appStarted;
    }

    public void setAppStarted(boolean appStarted) {
        this.appStarted = appStarted;
    }
}
