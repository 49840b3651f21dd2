package com.weltaza.astrq.gui.widget;

import android.content.IntentFilter;

/**
 * The broadcast that reports the status of a job shown by a widget.
 */
public final class WidgetIntents {
    public static final String ACTION_JOB_STATUS = "com.weltaza.astrq.widget.JOB_STATUS";

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ACTION_JOB_STATUS);
    }
}
