package com.weltaza.astrq.util;

import android.os.Build;

public final class Sdk {

    private Sdk() {
    }

    public static boolean isAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /** Devices before Android 4.4, whose volumes are found by scanning /storage. */
    public static boolean isLegacyDevice() {
        return !isAtLeast(Build.VERSION_CODES.KITKAT);
    }

    /** Samsung devices mount USB storage under /mnt/usb_storage and friends. */
    public static boolean hasExtraUsbMounts() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
