/*
 * Integer-valued dimension: registered instances carry a default that apply may replace with a
 * remote attribute, clamped to optional bounds. Instances made with the public id-and-key
 * constructor carry no value and read the registered one through get. The value is updated in
 * place, so later get calls see what the last apply stored.
 */
package com.solvavex.build.custom.dimension;

import com.swrve.sdk.SwrveResource;

import net.mready.android.utils.Logger;

/**
 * Holds an integer value to be defined from outside
 */
public class IntegerDimension extends Dimension {

    Integer value;

    // optional boundaries to trim the value
    Integer minValue, maxValue;


    public IntegerDimension(DimensionDef.DimensionId uid, DimensionDef.IntegerKey key) {
        super(uid.name(), key);
    }


    /**
     * @param key attribute key of the dimension
     * @param value default value
     */
    protected IntegerDimension(DimensionDef.IntegerKey key, int value) {
        super(key);
        this.value = value;
    }

    protected IntegerDimension(DimensionDef.IntegerKey key, int value, int minValue, int maxValue) {
        super(key);
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int get() {
        return hasValue() ? getValue() : getDefaultValue();
    }

    protected int getValue() {
        return value;
    }

    @Override
    protected String apply(SwrveResource resource) {
        if (value == null) {
            Logger.e("trying to apply resource on a dimension without value");
            return "";
        }

        // The current value is passed as the fallback, so a missing attribute returns it unchanged
        // and no change is reported.
        int newValue = resource.getAttributeAsInt(getKey().name(), value);

        if(newValue != value) {

            Logger.d("applying Int value " + value + " " + this);

            // Clamping runs only after a difference is found: in interFillRate, a remote 1500
            // against a current 25 is stored as 1000 and reported.
            if (minValue != null) {
                newValue = Math.max(minValue, newValue);
            }
            if (maxValue != null) {
                newValue = Math.min(maxValue, newValue);
            }

            value = newValue;

            StringBuilder sb = new StringBuilder();

            sb.append("[ ").append(key).append(" ").append(value).append(" ]\n");

            return sb.toString();
        }

        return "";
    }

    @Override
    protected boolean hasValue() {
        return value != null;
    }


    @Override
    public String toString() {
        return super.toString() + " " + value + " ]";
    }

    /**
     * Uses the registered dimension with the same id and key; when none exists or it is not an
     * IntegerDimension, the result is 0.
     */
    protected Integer getDefaultValue() {
        Dimension d = DimensionDef.DimensionId.getDimension(this);
        if (!(d instanceof IntegerDimension)) {
            return 0;
        }

        return ((IntegerDimension) d).getValue();
    }


}
