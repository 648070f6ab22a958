package com.solvavex.build.custom.dimension;

import android.content.Context;
import android.text.TextUtils;

public class LocalizedStringDimension {

    DimensionDef.DimensionId dimensionId;

    public LocalizedStringDimension(DimensionDef.DimensionId id) {
        this.dimensionId = id;
    }

    /**
     * Lookup order: the dimension matching the device language if non-empty, then English if
     * non-empty, then the bundled string at getResId(), or "" when there is none.
     */
    public String get(Context context) {

        if (dimensionId == null) {
            return "";
        }

        String lan = context.getResources().getConfiguration().locale.getLanguage();

        if (lan == null) {
            return context.getString(dimensionId.getResId());
        }

        StringDimension defaultStringDimension = null;

        for (Dimension d : dimensionId.getDimensions()) {
            if (!(d instanceof StringDimension) || !(d.getKey() instanceof DimensionDef.StringKey) || !DimensionDef.LocaleKeys.contains(d.getKey())) {
                continue;
            }

            String key = ((DimensionDef.StringKey)d.getKey()).getValue();
            StringDimension localized = (StringDimension) d;

            // Matching is by prefix against the two-letter code, so a language of "en" matches
            // text_en.
            if (lan.startsWith(key)) {

                String txt = getEscaped(localized);
                if (!TextUtils.isEmpty(txt)) {
                    return txt;
                }
            }

            if ("en".equals(key)) {
                defaultStringDimension = localized;
            }
        }

        // fall back to the English value
        if (defaultStringDimension != null) {

            String txt = getEscaped(defaultStringDimension);
            if (!TextUtils.isEmpty(txt)) {
                return txt;
            }
        }


        // For constants built from dimensions, resId is 0 and there is no bundled string.
        return dimensionId.getResId() != 0 ? context.getString(dimensionId.getResId()) : "";
    }

    private String getEscaped(StringDimension d) {
        // Turns a literal backslash followed by n or t into a real newline or tab. For example,
        // the six characters a\nb\tc become a, newline, b, tab, c.
        return d.get().replaceAll("\\\\n", "\\\n").replaceAll("\\\\t", "\\\t");
    }
}
