package com.solvavex.solitaire.social.facebook.og;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * One Open Graph story: the action, the object URL and a cooldown that starts when the story is
 * sent. The last-sent time lives in memory only.
 */
public class Story {

    private String action;
    private String objectUrl;
    private long cooldownMs;
    private long lastSentMs = -1;

    public Story setAction(String action) {
        this.action = action;
        return this;
    }

    public Story setObjectUrl(String objectUrl) {
        this.objectUrl = objectUrl;
        return this;
    }

    public Story setCooldownSeconds(long seconds) {
        this.cooldownMs = TimeUnit.SECONDS.toMillis(seconds);
        return this;
    }

    public String getAction() {
        return action;
    }

    public String getObjectUrl() {
        return objectUrl;
    }

    public boolean isInCooldown() {
        return lastSentMs >= 0 && SystemClock.elapsedRealtime() - lastSentMs < cooldownMs;
    }

    public void onStorySent() {
        lastSentMs = SystemClock.elapsedRealtime();
    }
}
