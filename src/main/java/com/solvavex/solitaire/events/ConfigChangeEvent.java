package com.solvavex.solitaire.events;

import com.solvavex.build.Feature;

import java.util.Arrays;
import java.util.List;

/**
 * Posted by Config.onConfig once the given features replaced their entries.
 */
public class ConfigChangeEvent {

    public final List<Feature> features;

    public ConfigChangeEvent(List<Feature> features) {
        this.features = features;
    }

    public ConfigChangeEvent(Feature[] features) {
        this(Arrays.asList(features));
    }
}
