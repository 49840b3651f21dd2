package com.weltaza.astrq.json;

import android.net.Uri;

import com.google.common.collect.ImmutableMap;
import com.weltaza.astrq.gui.anim.Animateable;
import com.weltaza.astrq.gui.anim.AnimateableSet;
import com.weltaza.astrq.module.one_drive.api.ChildInfoResponse;
import com.weltaza.astrq.module.one_drive.api.FileInfoResponse;
import com.weltaza.astrq.module.one_drive.api.MeResponse;
import com.weltaza.astrq.module.one_drive.api.QuotaResponse;
import com.weltaza.astrq.module.one_drive.oauth.AuthorizeResponse;
import com.weltaza.astrq.module.one_drive.oauth.TokenRequest;
import com.weltaza.astrq.module.one_drive.oauth.TokenResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns the app's stored objects into JSON that names their type, and back.
 */
public final class JsonMapper {
    private static final String TYPE = "type", VALUE = "value";

    /** The packer of each Packable by its tag. */
    private static final ImmutableMap<String, Packer<?>> PACKERS = ImmutableMap.<String, Packer<?>>builder()
            .put("ChildInfoResponse", ChildInfoResponse.PACKER).put("FileInfoResponse", FileInfoResponse.PACKER)
            .put("MeResponse", MeResponse.PACKER).put("QuotaResponse", QuotaResponse.PACKER)
            .put("AuthorizeResponse", AuthorizeResponse.PACKER).put("TokenRequest", TokenRequest.PACKER)
            .put("TokenResponse", TokenResponse.PACKER)
            .put("Animateable", Animateable.PACKER).put("AnimateableSet", AnimateableSet.PACKER).build();

    @SuppressWarnings("unchecked")
    private static Packer<Packable> packer(String tag) throws JSONException {
        Packer<?> packer = PACKERS.get(tag);
        if (packer == null) {
            throw new JSONException("Unknown type " + tag);
        }
        return (Packer<Packable>) packer;
    }

    static JsonBundle pack(Packable packable) {
        try {
            return packer(packable.getTag()).pack(packable);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Packable fromBundle(JsonBundle bundle, String tag) throws JsonException {
        try {
            return packer(tag).unpack(bundle);
        } catch (JSONException e) {
            throw new JsonException(tag, e);
        }
    }

    /**
     * Reads JSON without a type (a server's answer) as the Packable of the tag.
     */
    public static Packable fromJson(String text, String tag) throws JsonException {
        try {
            return fromBundle(new JsonBundle(new JSONObject(text)), tag);
        } catch (JSONException e) {
            throw new JsonException(text, e);
        }
    }

    public static Packable parse(String text, String tag) throws JsonException {
        return fromJson(text, tag);
    }

    public static JSONObject toJson(Object object) {
        try {
            JSONObject json = new JSONObject().put(TYPE, object.getClass().getSimpleName());
            if (object instanceof UriSet) {
                JSONArray uris = new JSONArray();
                for (Uri uri : (UriSet) object) {
                    uris.put(uri.toString());
                }
                json.put(VALUE, uris);
            } else if (object instanceof Packable) {
                json.put(TYPE, ((Packable) object).getTag()).put(VALUE, pack((Packable) object).json);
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
                return fromBundle(new JsonBundle(json.getJSONObject(VALUE)), type);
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
