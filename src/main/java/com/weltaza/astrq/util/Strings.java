package com.weltaza.astrq.util;

import android.content.Context;

/**
 * Text helpers for the screens.
 */
public final class Strings {
    /** The plural text for a count, with the count filled in. */
    public static String quantityString(Context context, int pluralsRes, int count) {
        return context.getResources().getQuantityString(pluralsRes, count, count);
    }

    private Strings() {
    }
}
