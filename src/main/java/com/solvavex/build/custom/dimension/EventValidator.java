package com.solvavex.build.custom.dimension;

import com.solvavex.solitaire.navigation.NavDef;

/**
 * Accepts a list only when every entry, trimmed, is empty or a NavDef.Event name: the lists that
 * NavDef.Event.fromArray turns into a flow.
 */
public class EventValidator implements DimensionValidator {

    @Override
    public boolean validate(String[] values) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            String s = value.trim();
            if (s.length() == 0) {
                continue;
            }
            try {
                NavDef.Event.valueOf(s);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return true;
    }
}
