// Stand-in for Google Play Services' GoogleApiClient: Play Games sign-in that succeeds when the
// user asks and is kept on the device, so later launches connect silently.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import net.mready.android.utils.Logger;

/**
 * {@link #connect()} connects the player who signed in on this device before; {@link #signIn()}
 * is the user's sign-in.
 */
public class GoogleApiClient {
    private static final String KEY_SIGNED_IN = "signed_in";

    private final SharedPreferences prefs;
    private boolean connected;

    private GoogleApiClient(Context context) {
        prefs = context.getSharedPreferences("play_games_standin", Context.MODE_PRIVATE);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }

    /** Connects silently; before any sign-in by the user it stays unconnected. */
    public void connect() {
        connected = prefs.getBoolean(KEY_SIGNED_IN, false);
        Logger.d("Play Games stand-in: " + (connected ? "connected" : "not signed in"));
    }

    /** The user's sign-in (Play services' account chooser): the local player signs in for good. */
    public void signIn() {
        prefs.edit().putBoolean(KEY_SIGNED_IN, true).commit();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }
}
