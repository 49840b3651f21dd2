package com.weltaza.astrq.util;

import android.os.Build;

public final class Sdk {

    private Sdk() {
    }

    public static boolean isAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
