package com.solvavex.build.custom.dimension;

import com.solvavex.build.Config;
import com.solvavex.build.Feature;
import com.swrve.sdk.SwrveResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: the feature flags and dimension values are static state that outlives a test (one
 * sandbox serves many test classes); save() takes them all, restore() puts them back.
 */
public final class SavedConfig {

    private final Map<String, Feature> features = new HashMap<>(Config.sfMap);
    private final Map<Feature, Boolean> enabled = new HashMap<>();
    private final Map<Dimension, Object> values = new HashMap<>();

    private SavedConfig() {
        for (Feature f : features.values()) enabled.put(f, f.isEnabled());
        for (DimensionDef.DimensionId id : DimensionDef.DimensionId.values()) {
            for (Dimension d : id.getDimensions()) {
                values.put(d, d instanceof IntegerDimension ? ((IntegerDimension) d).value : ((StringDimension) d).value);
            }
        }
    }

    public static SavedConfig save() {
        return new SavedConfig();
    }

    public void restore() {
        Config.sfMap.clear();
        Config.sfMap.putAll(features);
        for (Map.Entry<Feature, Boolean> e : enabled.entrySet()) e.getKey().setEnable(e.getValue());
        for (Map.Entry<Dimension, Object> e : values.entrySet()) {
            if (e.getKey() instanceof IntegerDimension) ((IntegerDimension) e.getKey()).value = (Integer) e.getValue();
            else ((StringDimension) e.getKey()).value = (String) e.getValue();
        }
    }

    /** A remote resource with the given attribute name/value pairs. */
    public static SwrveResource resource(String... nameValues) {
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) attributes.put(nameValues[i], nameValues[i + 1]);
        return new SwrveResource(attributes);
    }
}
