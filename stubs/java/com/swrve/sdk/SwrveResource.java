// Stand-in for the Swrve SDK's SwrveResource: attributes of one remote resource, read from stubs/data/swrve_resources.json.
package com.swrve.sdk;

import net.mready.android.utils.Logger;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource's attributes (name to text value). {@link #getResources()} reads every resource from
 * {@code stubs/data/swrve_resources.json} (relative to the working directory):
 * {@code {"<resource id>": {"<attribute>": "<value>", ...}, ...}}. The file ships empty, so the
 * compiled defaults stand.
 */
public class SwrveResource {
    static final String FILE = "stubs/data/swrve_resources.json";
    private final Map<String, String> attributes;

    public SwrveResource(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /** The resources of the JSON file by resource id; empty when the file is missing or unreadable. */
    public static Map<String, SwrveResource> getResources() {
        Map<String, SwrveResource> result = new LinkedHashMap<String, SwrveResource>();
        File file = new File(FILE);
        if (!file.isFile()) return result;
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> ids = all.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject o = all.getJSONObject(id);
                Map<String, String> attrs = new HashMap<String, String>();
                for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    attrs.put(k, o.getString(k));
                }
                result.put(id, new SwrveResource(attrs));
            }
        } catch (Exception e) {
            Logger.e("Swrve resources unreadable:", e);
        }
        return result;
    }

    /** The attribute as an int; the default when it is absent or not a number. */
    public int getAttributeAsInt(String attributeName, int defaultValue) {
        String v = attributes.get(attributeName);
        if (v == null) return defaultValue;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The attribute's text; the default when it is absent. */
    public String getAttributeAsString(String attributeName, String defaultValue) {
        String v = attributes.get(attributeName);
        return v == null ? defaultValue : v;
    }
}
