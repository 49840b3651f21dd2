package com.weltaza.astrq.util;

public final class BoolUtil {
    /** SQLite's booleans: 0 is false, anything else true. */
    public static boolean toBoolean(int value) {
        return value != 0;
    }

    private BoolUtil() {
    }
}
