package com.solvavex.build;

/**
 * Gates a Feature can carry beyond on/off; the names are also the JSON field names.
 * start, end: epoch seconds of the window; payingStatus: a PayingStatus name; minTimeSpent:
 * seconds since the first launch; maxVersion: the newest version name it applies to.
 */
public enum FeatureProperty {
    start,
    end,
    payingStatus,
    minTimeSpent,
    maxVersion
}
