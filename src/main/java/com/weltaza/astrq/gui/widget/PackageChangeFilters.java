package com.weltaza.astrq.gui.widget;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * The broadcasts of apps being installed, removed or replaced.
 */
public final class PackageChangeFilters {
    public static IntentFilter create() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        return filter;
    }

    private PackageChangeFilters() {
    }
}
