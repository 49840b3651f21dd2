package com.weltaza.astrq.filesystem;

import android.net.Uri;

import com.weltaza.astrq.ASTRO;

import java.util.HashMap;
import java.util.Map;

import unnamed.ContentFileSystem;
import unnamed.FileCache;
import unnamed.LocalFileSystem;

/**
 * Finds the file behind a Uri: each scheme is served by the registered {@link BaseFileSystem}.
 */
public class FileSystem {
    private static final Map<String, BaseFileSystem> fileSystems = new HashMap<>();

    public static final FileSystem INSTANCE = new FileSystem();

    static {
        register(new LocalFileSystem());
        register(new ContentFileSystem());
    }

    public final FileCache fileCache = new FileCache(ASTRO.getInstance());

    public static FileSystem getInstance() {
        return INSTANCE;
    }

    /**
     * Serves the file system's schemes unless one of higher priority serves them already.
     */
    public static synchronized void register(BaseFileSystem fileSystem) {
        for (String scheme : fileSystem.getSchemes()) {
            BaseFileSystem old = fileSystems.get(scheme);
            if (old == null || old.getPriority() <= fileSystem.getPriority()) {
                fileSystems.put(scheme, fileSystem);
            }
        }
    }

    /**
     * @throws IllegalArgumentException when no file system serves the uri's scheme
     */
    public File2 getFile(Uri uri) {
        BaseFileSystem fileSystem;
        synchronized (FileSystem.class) {
            fileSystem = fileSystems.get(uri.getScheme());
        }
        if (fileSystem == null) {
            throw new IllegalArgumentException("No file system for " + uri);
        }
        return fileSystem.createFile(uri);
    }
}
