package com.solvavex.build;

import android.content.Context;

import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feature flag: its FeatureDef key, on/off, an optional minimum install version and optional
 * property gates (see FeatureProperty). Gson reads it from the control file with the same field
 * names that make(JSONObject) reads: name, enabled, version, start, end, payingStatus,
 * minTimeSpent, maxVersion.
 */
public class Feature {

    private String name;
    private boolean enabled;
    private int version;
    private Long start;
    private Long end;
    private String payingStatus;
    private Long minTimeSpent;
    private String maxVersion;

    public Feature(FeatureDef def, boolean enabled) {
        this(def.get(), 0, enabled);
    }

    public Feature(FeatureDef def, int version, boolean enabled) {
        this(def.get(), version, enabled);
    }

    private Feature(String name, int version, boolean enabled) {
        this.name = name;
        this.version = version;
        this.enabled = enabled;
    }

    public Feature set(FeatureProperty property, long value) {
        switch (property) {
            case start:
                start = value;
                break;
            case end:
                end = value;
                break;
            case minTimeSpent:
                minTimeSpent = value;
                break;
            default:
                throw new IllegalArgumentException(property + " takes a string");
        }
        return this;
    }

    public Feature set(FeatureProperty property, String value) {
        switch (property) {
            case payingStatus:
                payingStatus = value;
                break;
            case maxVersion:
                maxVersion = value;
                break;
            default:
                throw new IllegalArgumentException(property + " takes a number");
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enabled, and every property it carries holds: now within [start, end], the user's paying
     * status, at least minTimeSpent since the first launch, and a version name not newer than
     * maxVersion.
     */
    public boolean validate(Context context) {
        if (!enabled) {
            return false;
        }
        long nowSeconds = System.currentTimeMillis() / 1000;
        if (start != null && nowSeconds < start) {
            return false;
        }
        if (end != null && nowSeconds > end) {
            return false;
        }
        if (payingStatus != null && !payingStatus.equals(MagicHelper.getStatus(context).name())) {
            return false;
        }
        if (minTimeSpent != null && nowSeconds - StatsHelper.getAppInstallUtcTimeSeconds(context) < minTimeSpent) {
            return false;
        }
        if (maxVersion != null) {
            String current = Utils.getAppVersionName(context);
            if (current == null || Utils.isVersionNewer(maxVersion, current)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Enabled, and the app was first installed at this feature's version code or later.
     */
    public boolean isAvailable(int installVersion) {
        return enabled && installVersion >= version;
    }

    /**
     * A feature from one entry of the control file's flags, or null when it has no name.
     */
    public static Feature make(JSONObject json) throws JSONException {
        String name = json.optString("name", null);
        if (name == null || name.length() == 0) {
            return null;
        }
        Feature f = new Feature(name, json.optInt("version", 0), json.getBoolean("enabled"));
        if (json.has(FeatureProperty.start.name())) {
            f.set(FeatureProperty.start, json.getLong(FeatureProperty.start.name()));
        }
        if (json.has(FeatureProperty.end.name())) {
            f.set(FeatureProperty.end, json.getLong(FeatureProperty.end.name()));
        }
        if (json.has(FeatureProperty.minTimeSpent.name())) {
            f.set(FeatureProperty.minTimeSpent, json.getLong(FeatureProperty.minTimeSpent.name()));
        }
        if (json.has(FeatureProperty.payingStatus.name())) {
            f.set(FeatureProperty.payingStatus, json.getString(FeatureProperty.payingStatus.name()));
        }
        if (json.has(FeatureProperty.maxVersion.name())) {
            f.set(FeatureProperty.maxVersion, json.getString(FeatureProperty.maxVersion.name()));
        }
        return f;
    }

    @Override
    public String toString() {
        return "Feature{" + name + "=" + enabled
                + (version != 0 ? ", version=" + version : "")
                + (start != null ? ", start=" + start : "")
                + (end != null ? ", end=" + end : "")
                + (payingStatus != null ? ", payingStatus=" + payingStatus : "")
                + (minTimeSpent != null ? ", minTimeSpent=" + minTimeSpent : "")
                + (maxVersion != null ? ", maxVersion=" + maxVersion : "")
                + "}";
    }
}
