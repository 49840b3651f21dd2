package com.weltaza.astrq.util;

import java.util.Random;

public final class Utils {
    public static final Random random = new Random();

    private Utils() {
    }
}
