/*
 * Plain string dimension: apply replaces the value with the remote attribute when it differs and
 * returns a one-line description. get falls back to the registered dimension with the same id and
 * key when this instance has no value, such as one made with the public id-and-key constructor.
 */
package com.solvavex.build.custom.dimension;

import com.swrve.sdk.SwrveResource;

import net.mready.android.utils.Logger;

/**
 * String dimension expected to return a string
 */
public class StringDimension extends Dimension {

    String value;

    public StringDimension(DimensionDef.DimensionId uid, Enum key) {
        super(uid.name(), key);
    }


    protected StringDimension(DimensionDef.StringKey key, String value) {
        super(key);
        this.value = value;
    }

    @Override
    protected String apply(SwrveResource resource) {
        if (value == null) {
            Logger.e("trying to apply resource on a dimension without value");
            return "";
        }

        // The current value is the attribute default, so an absent attribute compares equal and
        // yields an empty description.
        String newValue = resource.getAttributeAsString(getKey().name(), value);
        if (!value.equals(newValue)) {

            Logger.d("applying String value " + value + " " + this);

            value = newValue;

            StringBuilder sb = new StringBuilder();

            sb.append("[ ").append(key).append(" ").append(value).append(" ]\n");

            return sb.toString();
        }

        return "";
    }

    public String get() {
        return hasValue() ? getValue() : getDefaultValue();
    }

    protected String getValue() {
        return value;
    }

    /**
     * Returns "" when the registry has no StringDimension for this id and key.
     */
    protected String getDefaultValue() {
        Dimension d = DimensionDef.DimensionId.getDimension(this);
        if (!(d instanceof StringDimension)) {
            return "";
        }

        return ((StringDimension) d).getValue();
    }

    @Override
    protected boolean hasValue() {
        return value != null;
    }
}
