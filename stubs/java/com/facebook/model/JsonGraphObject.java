// Part of the Facebook SDK 3.x stand-in: the one JSONObject-backed implementation of the Graph types.
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every Graph type at once, so each object casts to any of them; the SDK's proxies
 * implement only the requested interface.
 */
class JsonGraphObject implements GraphUser, OpenGraphAction {
    private final JSONObject json;

    JsonGraphObject(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }

    @Override
    public void setProperty(String propertyName, Object value) {
        try {
            json.put(propertyName, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getId() {
        return json.optString("id", null);
    }

    @Override
    public String getName() {
        return json.optString("name", null);
    }

    @Override
    public void setType(String type) {
        setProperty("type", type);
    }

    @Override
    public void setRef(String ref) {
        setProperty("ref", ref);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
