package com.weltaza.astrq.filesystem;

import android.net.Uri;

/**
 * Finds the file behind a Uri. No file system provider is registered yet, so no Uri has a file.
 */
public class FileSystem {
    public File2 getFile(Uri uri) {
        return null;
    }
}
