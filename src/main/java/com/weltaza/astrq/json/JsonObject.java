package com.weltaza.astrq.json;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A JSON object held as its members; a nested object is a JsonObject too.
 */
public class JsonObject extends HashMap<String, Object> {

    public String toJSONString() {
        return new JSONObject(this).toString();
    }
}
