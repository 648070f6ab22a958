package com.solvavex.solitaire.helpers.persistence;

import android.content.Context;

/**
 * A stored cooldown: the time it ends is kept under the key in the given preferences file.
 * It is expired when it was never started or its end has passed.
 */
public class CooldownHelper {

    private final String file;
    private final String key;

    public CooldownHelper(String file, String key) {
        this.file = file;
        this.key = key;
    }

    public boolean isExpired(Context context) {
        long end = context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0);
        return System.currentTimeMillis() >= end;
    }

    public void start(Context context, long durationMs) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis() + durationMs).commit();
    }
}
