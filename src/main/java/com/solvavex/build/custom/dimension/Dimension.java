/*
 * Base type for one remotely tunable value: each subclass pairs an attribute key with a value, and
 * the owning DimensionId constant sets the id to its own name. putByDimensionId takes a resource
 * id, finds the matching DimensionId, and has each of its dimensions read its attribute from the
 * SwrveResource through apply. Each apply returns a short description of any change, and these are
 * joined and logged.
 */
package com.solvavex.build.custom.dimension;

import com.swrve.sdk.SwrveResource;

import java.util.HashMap;

import net.mready.android.utils.Logger;

/**
 * Abstract implementation of every dimension call for a custom resource on SWRVE
 */
public abstract class Dimension {

    public static final HashMap<Enum, Dimension> sDimensionMap = new HashMap<>();

    Enum key = DimensionDef.DimensionId.none;
    DimensionValidator validator = null;
    String id;

    /**
     * @param key attribute key of the dimension
     */
    protected Dimension(Enum key) {
        this.key = key;
    }

    /**
     * @param id  name of the owning DimensionId
     * @param key attribute key of the dimension
     */
    protected Dimension(String id, Enum key) {
        this.id = id;
        this.key = key;
    }

    public Dimension setValidator(DimensionValidator validator) {
        this.validator = validator;
        return this;
    }

    protected void setId(String id) {
        this.id = id;
    }

    public static boolean putByDimensionId(String resId, SwrveResource resource) {
        StringBuilder sb = new StringBuilder();
        boolean applied = true;
        sb.append("resId ").append(resId);
        try {
            // valueOf throws IllegalArgumentException when no constant has exactly this name,
            // which ends the method with false before anything is applied.
            DimensionDef.DimensionId dimensionId = DimensionDef.DimensionId.valueOf(resId);
            for (Dimension d : dimensionId.getDimensions()) {
                // Both DimensionId constructors set each dimension's id to the constant's name, so
                // this picks the dimensions that constant was built with.
                if (d.getId().equals(resId)) {
                    sb.append(d.apply(resource));
                }
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        Logger.d(sb.toString());

        return applied;
    }

    protected Enum getKey() {
        return key;
    }

    public String name() {
        return key.name();
    }

    @Override
    public String toString() {
        return id + " : " + key;
    }

    public String getId() {
        return id;
    }

    protected abstract String apply(SwrveResource resource);
    protected abstract boolean hasValue();


}
