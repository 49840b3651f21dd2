package com.weltaza.astrq.filesystem;

import android.net.Uri;

/**
 * The file system of some schemes; a uri of another scheme goes to the registry.
 */
public abstract class BaseFileSystem extends FileSystemProvider {

    /**
     * A uri of a file system with several accounts names its account in a query parameter.
     */
    public static void setAccountName(Uri.Builder builder, String accountName) {
        builder.appendQueryParameter("account", accountName);
    }

    public static String readAccountName(Uri uri) {
        return uri.getQueryParameter("account");
    }

    /**
     * Runs before a uri from outside is turned into a file; throws when it can't be served.
     */
    protected void checkUri(Uri uri) {
    }

    @Override
    public File2 getFile(Uri uri) {
        if (getSchemes().contains(uri.getScheme())) {
            checkUri(uri);
            return createFile(uri);
        }
        return INSTANCE.getFile(uri);
    }
}
