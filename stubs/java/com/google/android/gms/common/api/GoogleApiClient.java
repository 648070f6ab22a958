// Stand-in for Google Play Services' GoogleApiClient: Play Games sign-in that succeeds when asked.
package com.google.android.gms.common.api;

import android.content.Context;

import net.mready.android.utils.Logger;

/** {@link #connect()} signs the local player in at once. */
public class GoogleApiClient {
    private boolean connected;

    private GoogleApiClient() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public void connect() {
        connected = true;
        Logger.d("Play Games stand-in: signed in");
    }

    public boolean isConnected() {
        return connected;
    }
}
