package com.weltaza.astrq.json;

/**
 * An object JsonMapper can store: its class holds a static PACKER, and its tag names that packer.
 */
public interface Packable {
    String getTag();
}
