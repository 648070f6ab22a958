package com.solvavex.solitaire.game.ai;

import android.content.SharedPreferences;

import com.solvavex.solitaire.models.User;

/**
 * The stored AI-level estimation of the user: up to three estimates (one per estimation game) and
 * the user's level from before the estimation. Kept in the user's preferences.
 */
public class AiLevelSequence {

    public static final int ESTIMATES = 3;
    private static final String KEY_COUNT = "ai_sequence_count";
    private static final String KEY_ESTIMATE = "ai_sequence_estimate_";
    private static final String KEY_LEVEL = "ai_sequence_level";

    private final User user;

    public AiLevelSequence(User user) {
        this.user = user;
    }

    private SharedPreferences prefs() {
        return user.getSharedPrefs();
    }

    public boolean isFinished() {
        return getCurrentEstimateIndex() >= ESTIMATES;
    }

    /**
     * 0-based index of the next estimate.
     */
    public int getCurrentEstimateIndex() {
        return prefs().getInt(KEY_COUNT, 0);
    }

    public void saveEstimates(int[] estimates) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < estimates.length; i++)
            editor.putInt(KEY_ESTIMATE + i, estimates[i]);
        editor.putInt(KEY_COUNT, estimates.length).apply();
    }

    /**
     * Stores the estimate and returns the mean of all estimates stored so far.
     */
    public int onAiEstimate(int estimate) {
        int index = getCurrentEstimateIndex();
        prefs().edit().putInt(KEY_ESTIMATE + index, estimate).putInt(KEY_COUNT, index + 1).apply();
        int sum = 0;
        for (int i = 0; i <= index; i++)
            sum += prefs().getInt(KEY_ESTIMATE + i, estimate);
        return Math.round(sum / (float) (index + 1));
    }

    public int getLastEstimate() {
        int index = getCurrentEstimateIndex() - 1;
        return index < 0 ? AiLevel.DEFAULT : prefs().getInt(KEY_ESTIMATE + index, AiLevel.DEFAULT);
    }

    public void saveLevel(int level) {
        prefs().edit().putInt(KEY_LEVEL, level).apply();
    }

    public int savedLevel() {
        return prefs().getInt(KEY_LEVEL, AiLevel.DEFAULT);
    }
}
