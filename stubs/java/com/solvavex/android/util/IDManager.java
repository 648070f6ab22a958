// Stand-in for the maker's IDManager: a stable id for this device.
package com.solvavex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class IDManager {
    public enum Strategy {
        /** The Android id, or a random id kept in the app's prefs when there is none. */
        FALLBACK
    }

    private static final String PREFS = "id_manager";
    private static final String KEY_ID = "device_id";
    private final Context context;

    public IDManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getUniqueDeviceID(Strategy strategy) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
