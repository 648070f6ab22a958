package com.solvavex.solitaire.sounds;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.events.SoundChangedEvent;

import net.mready.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the game's short sounds (res/raw, by name) through one SoundPool, with the user's stored
 * volume and mute settings. Playback is also switched off while the app or a round is paused.
 */
public class SoundPoolManager {

    private static final String PREFS_FILE = "sound_settings";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_MUTE = "mute";
    private static final String[] SOUNDS = {"cards_shuffle_mono", "cards_success_low_mono", "enemy_destination_mono",
            "countdown", "game_win_mono", "game_lost_mono"};

    private final SharedPreferences prefs;
    private final SoundPool soundPool;
    private final Map<String, Integer> soundIds = new HashMap<>();
    private boolean soundEnabled;

    @SuppressWarnings("deprecation")
    public SoundPoolManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // loading takes a while, so every sound is loaded up front
        for (String name : SOUNDS) {
            int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            if (resId != 0) {
                soundIds.put(name, soundPool.load(context, resId, 1));
            }
        }
        soundEnabled = !isMuteSetting();
    }

    public void playSound(String name) {
        Integer id = soundIds.get(name);
        if (id == null) {
            Logger.d("unknown sound " + name);
        } else if (soundEnabled && !isMinVolume() && Config.enabled(FeatureDef.FT_SOUNDS)) {
            float volume = getVolume();
            soundPool.play(id, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Switches playback on or off for now; the stored settings stay.
     */
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (enabled) {
            soundPool.autoResume();
        } else {
            soundPool.autoPause();
        }
    }

    public boolean isMuteSetting() {
        return prefs.getBoolean(KEY_MUTE, false);
    }

    public void setMuteSetting(boolean mute) {
        prefs.edit().putBoolean(KEY_MUTE, mute).apply();
        setSoundEnabled(!mute);
        GlobalEventBus.get().post(new SoundChangedEvent(this));
    }

    /**
     * 0 (silent) to 1.
     */
    public float getVolume() {
        return prefs.getFloat(KEY_VOLUME, 1f);
    }

    public void setVolume(float volume) {
        prefs.edit().putFloat(KEY_VOLUME, Math.max(0f, Math.min(1f, volume))).apply();
        GlobalEventBus.get().post(new SoundChangedEvent(this));
    }

    /**
     * True when nothing can be heard: muted or at volume 0.
     */
    public boolean isMinVolume() {
        return isMuteSetting() || getVolume() <= 0f;
    }

    public void release() {
        soundPool.release();
    }
}
