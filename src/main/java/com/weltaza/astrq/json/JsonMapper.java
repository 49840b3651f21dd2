package com.weltaza.astrq.json;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns the app's stored objects into JSON that names their type, and back.
 */
public final class JsonMapper {
    private static final String TYPE = "type", VALUE = "value";

    public static JSONObject toJson(Object object) {
        try {
            JSONObject json = new JSONObject().put(TYPE, object.getClass().getSimpleName());
            if (object instanceof UriSet) {
                JSONArray uris = new JSONArray();
                for (Uri uri : (UriSet) object) {
                    uris.put(uri.toString());
                }
                json.put(VALUE, uris);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object fromJson(String text) throws JsonException {
        try {
            JSONObject json = new JSONObject(text);
            String type = json.getString(TYPE);
            if (!UriSet.class.getSimpleName().equals(type)) {
                throw new JSONException("Unknown type " + type);
            }
            UriSet set = new UriSet();
            JSONArray uris = json.getJSONArray(VALUE);
            for (int i = 0; i < uris.length(); i++) {
                set.add(Uri.parse(uris.getString(i)));
            }
            return set;
        } catch (JSONException e) {
            throw new JsonException(text, e);
        }
    }

    /** @throws IllegalArgumentException when the text is no JSON object */
    public static JsonObject parseObject(String text) {
        try {
            return toObject(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JsonObject toObject(JSONObject json) {
        JsonObject object = new JsonObject();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            object.put(key, value instanceof JSONObject ? toObject((JSONObject) value) : value);
        }
        return object;
    }

    private JsonMapper() {
    }
}
