package com.weltaza.astrq.gui;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen measure helpers.
 */
public final class UiUtils {
    /** Density-independent pixels to pixels. */
    public static int toPixels(Resources resources, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    private UiUtils() {
    }
}
