package com.solvavex.solitaire.social.facebook.og;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How often the story of one Open Graph object id was shared, kept in preferences. Facebook
 * disconnect wipes every count through clearAll.
 */
public class StoryPostHistory {

    private static final String PREFS = "story_post_history";

    private final SharedPreferences prefs;
    private final String objectId;

    public StoryPostHistory(Context context, String objectId) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.objectId = objectId;
    }

    public int getPostCount() {
        return prefs.getInt(objectId, 0);
    }

    /**
     * Counts one more share of this object.
     */
    public void addPost() {
        prefs.edit().putInt(objectId, getPostCount() + 1).apply();
    }

    public static void clearAll(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
