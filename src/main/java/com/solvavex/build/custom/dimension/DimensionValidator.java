package com.solvavex.build.custom.dimension;

/**
 * Decides whether a remote value may replace a dimension's current one.
 */
public interface DimensionValidator {

    boolean validate(String[] values);
}
