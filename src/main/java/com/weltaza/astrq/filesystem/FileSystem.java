package com.weltaza.astrq.filesystem;

import android.net.Uri;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.module.dropbox.DropboxFileSystem;
import com.weltaza.astrq.module.google.drive.DriveFileSystem;
import com.weltaza.astrq.module.one_drive.OneDriveModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ContentFileSystem;
import unnamed.FileCache;
import unnamed.LocalFileSystem;
import unnamed.SecureStore;
import unnamed.SftpModule;
import unnamed.SmbModule;
import unnamed.SmbPluginBase;
import unnamed.ZipModule;

/**
 * Finds the file behind a Uri: each scheme is served by the registered {@link FileSystemProvider}.
 */
public class FileSystem {

    public static final FileSystem INSTANCE = new FileSystem();

    /** The app's modules: their file systems serve their schemes, their handlers show their job errors. */
    public static final List<SmbPluginBase> modules = Arrays.<SmbPluginBase>asList(new OneDriveModule(), new SmbModule(), new ZipModule(), new SftpModule());

    /**
     * Filled on first use, not when FileSystem itself is initialised: that runs first for every file
     * system class, and a module's scheme map may read statics of the class being initialised.
     */
    private static final class Registry {
        static final Map<String, FileSystemProvider> fileSystems = new HashMap<>();

        static {
            register(new LocalFileSystem());
            register(new ContentFileSystem());
            register(new DriveFileSystem());
            register(new DropboxFileSystem());
            for (SmbPluginBase module : modules) {
                for (Class<? extends FileSystemProvider> type : module.getProviders().values()) {
                    try {
                        register(type.newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public final FileCache fileCache = new FileCache(ASTRO.getInstance());
    public final SecureStore credentials = SecureStore.instance;

    public static FileSystem getInstance() {
        return INSTANCE;
    }

    /**
     * Serves the file system's schemes unless one of higher priority serves them already.
     */
    public static synchronized void register(FileSystemProvider fileSystem) {
        for (String scheme : fileSystem.getSchemes()) {
            FileSystemProvider old = Registry.fileSystems.get(scheme);
            if (old == null || old.getPriority() <= fileSystem.getPriority()) {
                Registry.fileSystems.put(scheme, fileSystem);
            }
        }
    }

    /**
     * @throws IllegalArgumentException when no file system serves the uri's scheme
     */
    public File2 getFile(Uri uri) {
        FileSystemProvider fileSystem;
        synchronized (FileSystem.class) {
            fileSystem = Registry.fileSystems.get(uri.getScheme());
        }
        if (fileSystem == null) {
            throw new IllegalArgumentException("No file system for " + uri);
        }
        return fileSystem.createFile(uri);
    }
}
