package com.solvavex.solitaire.helpers.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavex.solitaire.modules.IModule;

/**
 * A module whose data lives in the private preferences file named by getFile(). After onDestroy()
 * the context is dropped: getContext() returns null and isDestroyed() true.
 */
public abstract class SharedPreferencesHelper implements IModule {

    private Context context;
    private boolean destroyed;

    public SharedPreferencesHelper(Context context) {
        this.context = context;
    }

    public abstract String getFile();

    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(getFile(), Context.MODE_PRIVATE);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        context = null;
    }
}
