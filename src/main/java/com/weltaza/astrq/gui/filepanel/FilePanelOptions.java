package com.weltaza.astrq.gui.filepanel;

/**
 * Options a file panel is opened with.
 */
public final class FilePanelOptions {
    /** The panel's mode under this name: FilePanelOptions.Mode.BROWSE is PanelConfig.PanelType.BROWSE. */
    public interface Mode extends FilePanel.Mode {
    }

    private FilePanelOptions() {
    }
}
