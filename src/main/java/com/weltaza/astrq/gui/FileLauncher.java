package com.weltaza.astrq.gui;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.filepanel.FilePanelOptions;
import com.weltaza.astrq.util.UriUtils;

import unnamed.HostActivity;
import unnamed.LocationBuilder;

/**
 * Opens an archive's contents as a location of the file panel, in the panel mode asked for.
 */
public final class FileLauncher {

    /**
     * @param newPanel the main screen shows one panel: the archive replaces the folder shown either way
     */
    public static void open(HostActivity host, FileInfo archive, boolean newPanel, String title, FilePanelOptions.Mode mode) {
        LocationBuilder location = new LocationBuilder(UriUtils.buildUri("zip", archive.uri(), "/"));
        location.setLabel(title);
        location.setMode(mode);
        Navigator.open(host, location);
    }

    private FileLauncher() {
    }
}
