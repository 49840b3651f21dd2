/*
 * Keeps local copies of URI-addressed files under a "filesystem" folder in the external cache, or
 * in the internal cache when there is no external one. getPath keeps one copied entry per URI and
 * replaces it once it reports stale. The two watched-entry methods build a new entry on every call
 * and append it to a list that this class only adds to.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.weltaza.astrq.filesystem.FileSystem;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class is responsible for caching local copies of files
 */
public class FileCache {
    private String cacheDir;

    /**
     * entries holds watched entries in creation order; uriEntries maps each URI to its current
     * plain copy.
     */
    LinkedList<CacheEntry> entries;
    HashMap<Uri,CacheEntry> uriEntries;


    public FileCache(Context context) {
        uriEntries = new HashMap<>();
        entries = new LinkedList<>();

        File baseCachDir = context.getExternalCacheDir();
        if (null == baseCachDir) {
            Logger.warn(this, "External Cache not available, trying internal");
            baseCachDir = context.getCacheDir();
        }

        // With neither cache directory available, the constructor returns early and cacheDir stays
        // null.
        if (null == baseCachDir) {
            Logger.warn(this, "Could not initialize Cache dir");
            return;
        }

        cacheDir = baseCachDir.getAbsolutePath();
        // Guarantees a trailing separator because entries append a UUID straight onto cacheDir.
        // Example: "/x/cache" becomes "/x/cache/filesystem/".
        if (cacheDir.endsWith("/")) {
            cacheDir += "filesystem/";
        } else {
            cacheDir += "/filesystem/";
        }

        baseCachDir = new File(cacheDir);
        baseCachDir.mkdirs();

        Logger.d(this, "baseCachDir:", baseCachDir.getAbsolutePath());
    }

    public String getPath(Uri uri, FileSystem registry, ProgressListener notifier) {
        CacheEntry cacheEntry = uriEntries.get(uri);

        // isStale is checked only for an existing entry; a stale entry is replaced in the map by a
        // fresh copy.
        if (null == cacheEntry || cacheEntry.isStale(registry)) {
            cacheEntry = new CopiedFileEntry(uri, registry, cacheDir, notifier);
            uriEntries.put(uri, cacheEntry);
        }

        return cacheEntry.getPath();

    }



    public CacheEntry addWatchedEntry(Uri uri, FileSystem registry, ProgressListener p) {
        // Creates the local file and starts watching it; the entry is returned so the caller can
        // later call refresh or purge.
        CacheEntry cacheEntry = new WatchedCopyEntry(uri, registry, cacheDir, p);
        entries.addLast(cacheEntry);
        return cacheEntry;
    }

    public String addWatchedPath(Uri uri, FileSystem registry, ProgressListener p) {
        CacheEntry cacheEntry = new WatchedFileEntry(uri, registry, cacheDir, p);
        entries.addLast(cacheEntry);
        return cacheEntry.getPath();
    }


}
