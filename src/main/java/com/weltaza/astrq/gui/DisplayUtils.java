package com.weltaza.astrq.gui;

import android.content.res.Resources;
import android.util.TypedValue;

public final class DisplayUtils {
    /** Density-independent pixels to pixels. */
    public static float toPixels(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    private DisplayUtils() {
    }
}
