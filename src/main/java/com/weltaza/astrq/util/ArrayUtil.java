package com.weltaza.astrq.util;

public final class ArrayUtil {
    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    private ArrayUtil() {
    }
}
