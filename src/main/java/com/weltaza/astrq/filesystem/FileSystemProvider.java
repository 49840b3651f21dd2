package com.weltaza.astrq.filesystem;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;

/**
 * What the registry asks of the file system of some schemes: its schemes, their files, its priority.
 */
public abstract class FileSystemProvider extends FileSystem {

    public abstract ImmutableSet<String> getSchemes();

    protected abstract File2 createFile(Uri uri);

    protected int getPriority() {
        return 0;
    }
}
