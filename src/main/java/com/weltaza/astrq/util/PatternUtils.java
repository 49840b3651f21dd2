package com.weltaza.astrq.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PatternUtils {
    /** The glob patterns as a list. */
    public static List<String> asList(String... patterns) {
        return new ArrayList<>(Arrays.asList(patterns));
    }

    private PatternUtils() {
    }
}
