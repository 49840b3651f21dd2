package com.weltaza.astrq.filesystem;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;

/**
 * The file system of some schemes; a uri of another scheme goes to the registry.
 */
public abstract class BaseFileSystem extends FileSystem {

    public abstract ImmutableSet<String> getSchemes();

    protected abstract File2 createFile(Uri uri);

    protected int getPriority() {
        return 0;
    }

    /**
     * Runs before a uri from outside is turned into a file; throws when it can't be served.
     */
    protected void checkUri(Uri uri) {
    }

    @Override
    public File2 getFile(Uri uri) {
        return getSchemes().contains(uri.getScheme()) ? createFile(uri) : INSTANCE.getFile(uri);
    }
}
