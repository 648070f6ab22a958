// Stand-in for Google Play Games' Achievement: one achievement of the local player.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final int totalSteps;
    private int currentSteps;
    /**
     * Every achievement starts revealed, and nothing here ever hides one, unlike Play Games, which
     * also has a hidden state.
     */
    private int state = STATE_REVEALED;

    /** {@code totalSteps} 0 makes a standard (unlock-only) achievement. */
    public Achievement(String achievementId, int totalSteps) {
        this.achievementId = achievementId;
        this.totalSteps = totalSteps;
    }

    Achievement(Achievement other) {
        this(other.achievementId, other.totalSteps);
        currentSteps = other.currentSteps;
        state = other.state;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    void unlock() {
        state = STATE_UNLOCKED;
        if (totalSteps > 0) currentSteps = totalSteps;
    }

    void increment(int steps) {
        if (totalSteps == 0) return;
        currentSteps = Math.min(totalSteps, currentSteps + steps);
        if (currentSteps == totalSteps) state = STATE_UNLOCKED;
    }

    @Override
    public String toString() {
        return "Achievement{" + achievementId + " state " + state + " " + currentSteps + "/" + totalSteps + "}";
    }
}
