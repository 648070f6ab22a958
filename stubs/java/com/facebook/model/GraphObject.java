// Stand-in for the Facebook SDK 3.x GraphObject: a Graph API object backed by a JSONObject.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    /** The property as stored: String, Boolean, number, JSONObject or JSONArray; null when absent. */
    Object getProperty(String propertyName);

    void setProperty(String propertyName, Object value);

    final class Factory {
        private Factory() {
        }

        /** A new empty object of the Graph type (GraphObject, GraphUser or OpenGraphAction). */
        public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
            return graphObjectClass.cast(new JsonGraphObject(new JSONObject()));
        }

        /** The JSON object seen as the Graph type. */
        public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
            return graphObjectClass.cast(new JsonGraphObject(json));
        }
    }
}
