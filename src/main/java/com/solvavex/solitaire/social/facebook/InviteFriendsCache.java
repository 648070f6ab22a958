package com.solvavex.solitaire.social.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Per-name invite cooldown, kept in preferences (invitable friend ids are unstable tokens, so
 * names are the keys). A friend invited less than COOLDOWN_MS ago is on cooldown.
 */
public class InviteFriendsCache {

    private static final String PREFS = "invite_friends_cache";
    public static final long COOLDOWN_MS = TimeUnit.DAYS.toMillis(7);

    private static InviteFriendsCache instance;
    private final SharedPreferences prefs;

    private InviteFriendsCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InviteFriendsCache get(Context context) {
        if (instance == null) {
            instance = new InviteFriendsCache(context);
        }
        return instance;
    }

    public boolean isOnCooldown(String friendName) {
        long invited = prefs.getLong(friendName, 0);
        return invited > 0 && System.currentTimeMillis() - invited < COOLDOWN_MS;
    }

    public void onInvitedFriends(Set<String> names) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : names) {
            editor.putLong(name, now);
        }
        editor.apply();
    }
}
