package com.weltaza.astrq.json;

/**
 * Writes a Packable to a JsonBundle and reads it back. A packer implements one write hook (pack or
 * toBundle) and one read hook (unpack, readResponse or fromBundle); the others delegate to it.
 */
public interface Packer<T extends Packable> {
    default JsonBundle pack(T obj) {
        return toBundle(obj);
    }

    default JsonBundle toBundle(T obj) {
        return pack(obj);
    }

    default T unpack(JsonBundle bundle) throws JsonException {
        return readResponse(bundle);
    }

    default T readResponse(JsonBundle bundle) throws JsonException {
        return fromBundle(bundle);
    }

    default T fromBundle(JsonBundle bundle) throws JsonException {
        return unpack(bundle);
    }
}
