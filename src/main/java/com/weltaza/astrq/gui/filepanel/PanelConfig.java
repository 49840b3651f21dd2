package com.weltaza.astrq.gui.filepanel;

/**
 * How a file panel shows a location.
 */
public final class PanelConfig {
    public enum PanelType {
        BROWSE
    }

    private PanelConfig() {
    }
}
