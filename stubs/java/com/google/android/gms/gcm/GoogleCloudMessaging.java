// Stand-in for Google Cloud Messaging: registration answers a new registration id (no push can arrive).
package com.google.android.gms.gcm;

import android.content.Context;

import net.mready.android.utils.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** A new registration id for these sender ids. */
    public String register(String... senderIds) throws IOException {
        String id = "local-" + UUID.randomUUID().toString().replace("-", "");
        Logger.d("GCM stand-in: registered", Arrays.toString(senderIds), "->", id);
        return id;
    }
}
