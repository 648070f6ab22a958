// Stand-in for the maker's cross-promotion ad SDK: no ad to show; display reports onFail.
package com.solvavex.mhcrosspromo;

import android.content.Context;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.models.MHxPromo;
import com.solvavex.mhcrosspromo.models.conditions.ConditionParam;

import net.mready.android.utils.Logger;

import java.util.EnumMap;
import java.util.Map;

/** Keeps its settings and targeting values; there is no ad inventory here, so every display fails. */
public class MHCrossPromo {
    private static MHCrossPromo instance;
    private static boolean enabled;
    private static String identifier;
    private static String sessionId;
    private static final Map<ConditionParam.Name, Integer> params = new EnumMap<ConditionParam.Name, Integer>(ConditionParam.Name.class);

    private MHCrossPromo() {
    }

    public static synchronized MHCrossPromo getInstance(Context context) {
        if (instance == null) {
            instance = new MHCrossPromo();
        }
        return instance;
    }

    public static void setIsEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void setIdentifier(String id) {
        identifier = id;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static void setParam(ConditionParam.Name name, int value) {
        params.put(name, value);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void attachView(MHxPromo.PlacementZone zone, ViewGroup container) {
        Logger.d("MHCrossPromo attachView", zone);
    }

    public void attachWithoutView(MHxPromo.PlacementZone zone) {
        Logger.d("MHCrossPromo attachWithoutView", zone);
    }

    /** No ad can be had: reports {@code onFail} to the callback, when there is one. */
    public void display(MHxPromo.PlacementZone zone, MHxPromoCallback callback) {
        Logger.d("MHCrossPromo display", zone, "enabled", enabled, identifier, sessionId, params, "-> no ad");
        if (callback != null) {
            callback.onFail();
        }
    }
}
