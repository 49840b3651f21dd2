package com.weltaza.astrq.gui.widget;

import android.content.IntentFilter;

/**
 * The app's own broadcast that its apps or their backups changed (a backup was made).
 */
public final class AppChangeFilters {
    public static final String ACTION_APPS_CHANGED = "com.weltaza.astrq.action.APPS_CHANGED";

    public static IntentFilter create() {
        return new IntentFilter(ACTION_APPS_CHANGED);
    }

    private AppChangeFilters() {
    }
}
