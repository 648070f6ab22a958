package com.solvavex.solitaire.behaviour.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.cdn.pojo.Config.Update;
import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.ui.GameFragmentActivity;

import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;

/**
 * The update prompt. An update is known from the "update" block of the CDN control file (flag
 * cdnAutoUpdate) or from the Play Store check (flag storeBasedNagging). The prompt shows at a
 * tourney start at most once a day, and after games (flag displayNaggingOnEndGame) every few
 * games; with updateBlocking it shows every time.
 */
public class Nagging {
    public static final String PREFS = "nagging";
    private static final String KEY_VERSION = "app_version";
    private static final String KEY_LAST_SHOW = "last_show";
    private static final String KEY_COUNTER = "counter";
    public static final long COOLDOWN_MS = TimeUnit.DAYS.toMillis(1);
    /** After games, the prompt shows on every this many calls. */
    public static final int COUNTER_STEP = 3;

    private final Context context;
    private final SharedPreferences prefs;

    private Nagging(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Nagging get(Context context) {
        return new Nagging(context);
    }

    /** At start: when the app version changed since the last start, the update is done and the prompt state starts over. */
    public void checkUpdateWasPerformed() {
        String version = Utils.getAppVersionName(context);
        String stored = prefs.getString(KEY_VERSION, null);
        if (version != null && !version.equals(stored)) {
            Logger.d("app version changed from " + stored + " to " + version);
            prefs.edit().putString(KEY_VERSION, version).remove(KEY_LAST_SHOW).remove(KEY_COUNTER).apply();
            GooglePlayStoreHelper.clearLiveVersion(context);
        }
    }

    /** The newest version the CDN control file names, null when there is none. */
    private String getCdnVersion() {
        if (!(context instanceof GameFragmentActivity)) return null;
        ConfigHandler handler = ((GameFragmentActivity) context).getControlHandler();
        if (handler == null || handler.getConfigObject() == null) return null;
        Update update = handler.getConfigObject().getUpdate();
        return update != null ? update.getVersion() : null;
    }

    public boolean isUpdateAvailable() {
        String thisVersion = Utils.getAppVersionName(context);
        String cdnVersion = getCdnVersion();
        boolean cdnUpdate = Config.enabled(FeatureDef.FT_NAGGING_CDN_CONTROL) && thisVersion != null && cdnVersion != null
                && Utils.isVersionNewer(thisVersion, cdnVersion);
        boolean storeUpdate = Config.enabled(FeatureDef.FT_NAGGING_STORE_CHECK) && GooglePlayStoreHelper.canShowNagging(context);
        return cdnUpdate || storeUpdate;
    }

    /** Whether the prompt shows now: counter is set for the call after a game. A yes counts as shown. */
    public boolean canShowNagging(boolean counter) {
        if (!isUpdateAvailable()) return false;
        boolean show;
        if (Config.enabled(FeatureDef.FT_UPDATE_BLOCK)) {
            show = true;
        } else if (counter) {
            if (!Config.enabled(FeatureDef.FT_NAGGING_DISPLAY_ENDGAME)) return false;
            int count = prefs.getInt(KEY_COUNTER, 0) + 1;
            prefs.edit().putInt(KEY_COUNTER, count).apply();
            show = count % COUNTER_STEP == 0;
        } else {
            show = System.currentTimeMillis() - prefs.getLong(KEY_LAST_SHOW, 0) >= COOLDOWN_MS;
        }
        if (show) prefs.edit().putLong(KEY_LAST_SHOW, System.currentTimeMillis()).apply();
        return show;
    }

    /** updateBlocking: the prompt can't be dismissed. */
    public boolean isBlocking() {
        return Config.enabled(FeatureDef.FT_UPDATE_BLOCK);
    }
}
