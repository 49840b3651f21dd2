package com.weltaza.astrq.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named values of a JSON object; a getter gives its default when the key is absent or of another
 * type.
 */
public class JsonBundle {
    final JSONObject json;

    public JsonBundle() {
        this(new JSONObject());
    }

    JsonBundle(JSONObject json) {
        this.json = json;
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putLong(String key, Long value) {
        put(key, value);
    }

    public void putNumber(String key, Number value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putArray(String key, JsonArray value) {
        put(key, value == null ? null : value.json);
    }

    public void putEnum(String key, Enum<?> value) {
        put(key, value == null ? null : value.name());
    }

    public String getString(String key, String def) {
        return json.isNull(key) ? def : json.optString(key, def);
    }

    public Long getLong(String key, Long def) {
        Object value = json.opt(key);
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : def;
    }

    public Number getNumber(String key, Number def) {
        Object value = json.opt(key);
        return value instanceof Number ? (Number) value : def;
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = json.opt(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public JsonArray getArray(String key, JsonArray def) {
        Object value = json.opt(key);
        return value instanceof org.json.JSONArray ? new JsonArray((org.json.JSONArray) value) : def;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Enum<?> getEnum(String key, Enum<?> def) {
        String name = json.optString(key, null);
        if (name == null || def == null) {
            return def;
        }
        try {
            return Enum.valueOf((Class) def.getDeclaringClass(), name);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
