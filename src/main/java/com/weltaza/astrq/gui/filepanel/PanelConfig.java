package com.weltaza.astrq.gui.filepanel;

/**
 * How a file panel shows a location. Its PanelType is the panel's one mode type: FilePanel.Mode
 * and FilePanelOptions.Mode name the same values.
 */
public final class PanelConfig {
    public enum PanelType implements FilePanelOptions.Mode {
        BROWSE
    }

    private PanelConfig() {
    }
}
