package com.weltaza.astrq.gui.filepanel;

import com.weltaza.astrq.preference.AstroPreferences;

/**
 * How a panel shows its rows.
 */
public interface IPanelViewOptions {
    AstroPreferences.IconSize getViewSize();
}
