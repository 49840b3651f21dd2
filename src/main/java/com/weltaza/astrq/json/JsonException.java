package com.weltaza.astrq.json;

/**
 * Text that JsonMapper cannot turn back into an object.
 */
public class JsonException extends Exception {
    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
