/*
 * Makes a one-way local copy of a file. A file-scheme URI is used in place. Any other URI is
 * downloaded into a new random folder under the cache base. Staleness compares the copy's
 * modification time with the remote one. refresh does nothing, so local edits are never sent back.
 * purge deletes the random folder, but never touches files that were used in place.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.util.FileUtil;
import com.weltaza.astrq.util.Utils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CancellationException;

public class CopiedFileEntry implements CacheEntry {

    /**
     * For a file-scheme URI this is the original file's own path, which is why purge checks the
     * scheme before deleting.
     */
    String cachedPath;
    private final Uri uri;

    public CopiedFileEntry(Uri uri, FileSystem registry, String baseCachDir, ProgressListener notifier) {
        this.uri = uri;
        if( uri.getScheme().equals("file")){
            cachedPath = uri.getPath();
        }
        else
        {

            // The base must already end with a separator because the UUID is appended directly;
            // FileCache passes a base ending in "/filesystem/".
            String p = baseCachDir + UUID.randomUUID().toString() + "/";
            new File(p).mkdirs();

            File2 f = registry.getFile(uri);
            FileInfo info = f.getFileInfo();

            try {
                // Rejects a remote name such as "../x" that would resolve outside the random
                // folder; the IOException lands in the catch below, which deletes the folder and
                // throws.
                File cache = insideDirectory(new File(p + info.name), p);
                cache.createNewFile();
                // The path is set before copying; an IOException during the copy deletes the
                // entry's directory and fails the entry.
                this.cachedPath = cache.getAbsolutePath();

                Utils2.copyStream(f.getInputStream(), new FileOutputStream(cache), null, notifier, info.size);
            } catch (IOException e) {
                Logger.d(this,e);
                FileUtil.delete(new File(p));
                throw new RuntimeException("Failed to cache file: " + uri, e);
            } catch (CancellationException e) {
                Logger.i(this, "Interrupted while caching file, purging cache entry");
                purge();
            }
        }
    }



    private static File insideDirectory(File file, String dir) throws IOException {
        // The trailing separator stops a sibling such as "/cache/ab-x/f" from passing a prefix
        // check against "/cache/ab".
        String base = new File(dir).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name resolves outside of cache directory: " + file.getName());
        }
        return file;
    }

    @Override
    public String getPath() {
        return cachedPath;
    }

    @Override
    public boolean isStale(FileSystem registry) {
        try {
            File2 r = registry.getFile(uri);
            FileInfo remoteMetadata = r.getFileInfo();

            File cache = new File(cachedPath);
            // Stale when the remote file's recorded modification time is later than the local
            // copy's.
            return cache.lastModified() < remoteMetadata.lastModified;

        } catch (AppException e) {
            Logger.d(this, e);
        }

        return true;

    }

    @Override
    public void purge() {
        if( !uri.getScheme().equals("file")) {
            // The parent of the cached file is the random folder made for this entry, so deleting
            // it removes the copy and the folder together.
            File cached = new File(cachedPath).getParentFile();
            FileUtil.delete(cached);
        }
    }

    @Override
    public void refresh(FileSystem registry) {
        // Copied entries are not written back
    }

}
