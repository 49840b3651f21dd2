package com.weltaza.astrq.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array of packed objects.
 */
public class JsonArray {
    final JSONArray json;

    public JsonArray() {
        this(new JSONArray());
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public void add(Packable packable) {
        json.put(JsonMapper.pack(packable).json);
    }

    public int size() {
        return json.length();
    }

    public JsonBundle getBundle(int index, JsonBundle def) {
        JSONObject value = json.optJSONObject(index);
        return value == null ? def : new JsonBundle(value);
    }
}
