// Part of the Google Play Games stand-in: the local player's achievements, kept in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import net.mready.android.utils.Logger;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The achievements the game defines come from {@code stubs/data/play_games.json}
 * ({@code {"achievements": {"<id>": <total steps, 0 for unlock-only>}}}, relative to the working
 * directory); unlocks and steps live as long as the process.
 */
public class InMemoryAchievements implements Achievements {
    /**
     * Achievement definitions are read from a local file on first use and kept only in memory, so
     * unlocks and steps are lost when the process ends.
     */
    static final String FILE = "stubs/data/play_games.json";
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private Map<String, Achievement> achievements;

    private synchronized Map<String, Achievement> all() {
        if (achievements == null) {
            achievements = new LinkedHashMap<String, Achievement>();
            try {
                JSONObject defs = new JSONObject(new String(Files.readAllBytes(new File(FILE).toPath()), StandardCharsets.UTF_8))
                        .getJSONObject("achievements");
                for (Iterator<String> ids = defs.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    achievements.put(id, new Achievement(id, defs.getInt(id)));
                }
            } catch (Exception e) {
                // A missing or unreadable file leaves the set empty, so every later unlock or
                // increment finds no id and changes nothing.
                Logger.e("Play Games stand-in: no achievements in " + FILE, e);
            }
        }
        return achievements;
    }

    @Override
    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> copy = new ArrayList<Achievement>();
        for (Achievement a : all().values()) copy.add(new Achievement(a));
        final Status status = new Status(client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(copy);
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    @Override
    public synchronized void unlock(GoogleApiClient client, String id) {
        Achievement a = all().get(id);
        if (a != null) a.unlock();
        Logger.d("Play Games stand-in: unlock", id, "->", a);
    }

    @Override
    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        Achievement a = all().get(id);
        if (a != null) a.increment(numSteps);
        Logger.d("Play Games stand-in: increment", id, numSteps, "->", a);
    }

    @Override
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_VIEW_ACHIEVEMENTS);
    }
}
