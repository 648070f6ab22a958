/*
 * String dimension whose value is a comma-separated list, optionally wrapped in square brackets.
 * apply accepts a remote list only when it differs element by element from the current one and
 * passes the validator. getArray splits the current value, or the registered one when this
 * instance has none.
 */
package com.solvavex.build.custom.dimension;

import com.swrve.sdk.SwrveResource;

import java.util.Arrays;

import net.mready.android.utils.Logger;

/**
 * String dimension expected to return an array of comma separated strings
 */
public class StringArrayDimension extends StringDimension {

    public StringArrayDimension(DimensionDef.DimensionId uid, Enum key) {
        super(uid, key);
    }

    protected StringArrayDimension(DimensionDef.StringKey key, String value) {
        super(key, value);
    }

    @Override
    protected String apply(SwrveResource resource) {


        String newValue = resource.getAttributeAsString(getKey().name(), value);
        if (newValue == null) {
            return super.apply(resource);
        }

        String [] defaultArray = fromString(value);
        String [] paramsArray = fromString(newValue);

        // Brackets are stripped before comparing, so a remote "[a,b]" equals a current "a,b" and
        // nothing changes; when they differ, the raw remote string is stored, brackets included.
        if (Arrays.equals(defaultArray, paramsArray)) {
            // no update
            return "";
        }

        if (validator != null) {
            boolean isValid = validator.validate(paramsArray);

            if(!isValid) {
                return "";
            }
        }

        Logger.d("applying to String value " + value + " " + this);

        value = newValue;

        StringBuilder sb = new StringBuilder();

        sb.append("[ ").append(key).append(" ").append(value).append(" ]\n");

        return sb.toString();
    }

    public String[] getArray() {
        return fromString(get());
    }

    private String[] fromString(String sequence) {
        if (sequence == null) {
            return null;
        }
        return sequence.replace("[", "").replace("]", "").split(",");
    }
}
