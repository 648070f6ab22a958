package com.solvavex.solitaire.modules;

/**
 * A part the activity owns and drives through its lifecycle.
 */
public interface IModule {

    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * True when the module's data is app-wide rather than per user.
     */
    boolean isGlobal();
}
