package com.weltaza.astrq.filesystem;

import unnamed.ProgressListener;

/**
 * A destination that can't make children one by one but takes a whole file or directory at once.
 */
public interface DirectCopyFile {
    void copyFrom(FileInfo newInfo, boolean overwrite, File2 source, ProgressListener listener);
}
