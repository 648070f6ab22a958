/*
 * Downloads a remote JSON configuration, keeps the last parsable copy and its arrival time in the
 * "control" preferences file, and pushes its feature flags into the build-wide Config. The
 * constructor restores the stored copy or falls back to an empty Config, so getConfigObject never
 * returns null afterwards. refreshControlObject fetches from a platform-specific URL through
 * VolleyHelper, passing it whether a one-day cooldown has expired; a response that differs from
 * the stored text is parsed, saved and applied, and both success and failure restart the cooldown.
 * applyConfiguration can also be called directly to reapply the stored text.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.async.volley.VolleyHelper;
import com.solvavex.build.Feature;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.cdn.pojo.Config;
import com.solvavex.solitaire.helpers.persistence.CooldownHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHandler extends SharedPreferencesHelper {
    private static final String FILE_NAME = "control";

    private static final String PLATFORM_GOOGLEPLAY = "google/";
    private static final String PLATFORM_AMAZON = "amazon/";
    private static final String BASE_URL = UrlConfig.CDN_CONFIG.get();

    private static final String SUFFIX_JSON = "update.json";

    private static final String PREF_CONTROL = "control";
    private static final String PREF_CONTROL_TIME = "control_time";

    private CooldownHelper jsonCooldown;
    private Config configObject;
    /**
     * In-memory mirror of the stored text, updated by saveLocalData; refreshControlObject compares
     * against preferences, not this field.
     */
    private String localData;

    public ConfigHandler(Context c) {
        super(c);
        jsonCooldown = new CooldownHelper(FILE_NAME, "json_cooldown");
        localData = getLocalData();

        if (!TextUtils.isEmpty(localData)) {
            configObject = get(localData);
            if (configObject != null) {
                // The restored object is stamped with the time its text was saved, or 0 if no time
                // was recorded.
                configObject.setLocalTime(getTimeStamp());
            }
        }

        if (configObject == null) {
            configObject = new Config();
        }
    }

    private String getUrl() {
        // Example: a Play build requests BASE_URL + "google/" + "update.json"; any other build
        // uses "amazon/" in the middle.
        return BASE_URL + getPlatform() + SUFFIX_JSON;
    }

    private String getPlatform() {
        return ReleaseConfig.isPlay() ? PLATFORM_GOOGLEPLAY : PLATFORM_AMAZON;
    }

    public void refreshControlObject() {
        Logger.d("refreshing control obj " + getUrl());
        VolleyHelper.getString(getContext(), getUrl(), jsonCooldown.isExpired(getContext()), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A response arriving after the helper is destroyed is dropped, and the cooldown
                // is not restarted.
                if (isDestroyed()) {
                    return;
                }
                // Compared with the stored raw text, so an identical payload is neither reparsed,
                // re-saved nor reapplied.
                if (s.compareTo(getLocalData()) != 0) {
                    Logger.d("received new data " + s);
                    onRemoteData(s);
                } else {
                    Logger.d("data has not changed");
                }
                // Restarted whether or not the data changed, so the one-day cooldown always counts
                // from the last completed fetch.
                jsonCooldown.start(getContext(), TimeUnit.DAYS.toMillis(1));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Without a Context the cooldown cannot be restarted, so the error is ignored
                // entirely.
                if (getContext() == null) {
                    return;
                }

                Logger.d(volleyError.toString());
                jsonCooldown.start(getContext(), TimeUnit.DAYS.toMillis(1));
            }
        });
    }

    public Config getConfigObject() {
        return configObject;
    }

    private void saveLocalData(String localData) {
        this.localData = localData;
        getSharedPrefs().edit().putString(PREF_CONTROL, localData).commit();
    }

    private void saveTimeStamp(long time) {
        getSharedPrefs().edit().putLong(PREF_CONTROL_TIME, time).commit();
    }

    private String getLocalData() {
        SharedPreferences prefs = getSharedPrefs();

        return prefs.getString(PREF_CONTROL, "");
    }

    private long getTimeStamp() {
        SharedPreferences prefs = getSharedPrefs();
        return prefs.getLong(PREF_CONTROL_TIME, 0);
    }

    private void onRemoteData(String sjson) {
        if (sjson != null) {
            Config c = get(sjson);
            if (c == null) {
                Logger.d("Couldn't obtain control object from data");
            } else {
                // The same timestamp goes to preferences and to the live object, so a later
                // restart restores an identical local time.
                long time = System.currentTimeMillis();
                // Reached only when parsing succeeded; unparsable text is never saved, and the
                // previous copy and object stay in place.
                saveLocalData(sjson);
                saveTimeStamp(time);
                configObject = c;
                configObject.setLocalTime(time);
                applyConfiguration(sjson);
            }
        }
    }

    public void applyConfiguration() {
        applyConfiguration(getLocalData());
    }

    public void applyConfiguration(String configData) {
        Logger.d("configObj " + getConfigObject());
        if (getConfigObject() != null) {
            if (!TextUtils.isEmpty(configData)) {
                //feature flags are read from the top level "features" object of the raw data
                com.solvavex.build.Config.onConfig(getFeatures(configData));
            }

            if (getConfigObject().hasUpdateConfig()) {
                com.solvavex.build.Config.onConfig(getConfigObject().getUpdate().getConfig());
            }

            try {
                // Any exception from this refresh is reported, not propagated, so applying the
                // configuration still completes.
                SwrveHelper.refreshFeatureConfig();
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
    }

    private List<Feature> getFeatures(String controlData) {
        List<Feature> list = new ArrayList<Feature>();
        try {
            JSONObject obj = new JSONObject(controlData);
            // getJSONObject and getJSONArray throw when the key is missing, so a payload without
            // "features" or "flags" lands in the catch block and returns the list built so far,
            // empty in that case.
            JSONObject jfeatures = obj.getJSONObject("features");
            if (jfeatures != null) {
                JSONArray flags = jfeatures.getJSONArray("flags");
                if (flags != null) {
                    for (int i = 0; i < flags.length(); i++) {
                        // Entries for which Feature.make returns null are skipped; a malformed
                        // entry throws and ends the loop, keeping the flags parsed before it.
                        Feature f = Feature.make(flags.getJSONObject(i));
                        if (f != null) {
                            list.add(f);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsHelper.logCrashlyticsException(e);
        }

        return list;
    }

    private Config get(String sjson) {
        Config config = null;
        try {
            Gson gson = new GsonBuilder().create();
            // Any parse failure is reported and null is returned, which callers treat as no usable
            // config.
            config = gson.fromJson(sjson, Config.class);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        return config;
    }

    @Override
    public String getFile() {
        return FILE_NAME;
    }

    @Override
    public boolean isGlobal() {
        return true;
    }
}
