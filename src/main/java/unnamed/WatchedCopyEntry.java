/*
 * Cache entry that creates an empty local file for a remote URI in a new random folder, without
 * downloading its contents. It watches the file with FileObserver for reads and finished writes.
 * The observer's timestamps drive isStale. refresh uploads the local file to the remote, opening
 * the output stream with the local length. purge stops watching and deletes the random folder.
 */
package unnamed;

import android.net.Uri;
import android.os.FileObserver;

import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.module.google.drive.DriveException;
import com.weltaza.astrq.util.FileUtil;
import com.weltaza.astrq.util.Utils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CancellationException;

public class WatchedCopyEntry implements CacheEntry {

    String cachedPath;
    private final Uri uri;

    long lastAccessTime;
    long closeTime;

    FileObserver observer;

    public WatchedCopyEntry(Uri uri, FileSystem registry, String baseCachDir, ProgressListener notifier) {
        this.uri = uri;

        String p = baseCachDir + UUID.randomUUID().toString() + "/";
        new File(p).mkdirs();

        File2 f = registry.getFile(uri);
        FileInfo info = f.getFileInfo();

        try {
            // appendPath percent-encodes the name, so the local file gets the encoded form: "a
            // b.txt" becomes "a%20b.txt".
            Uri localUri = Uri.parse(p).buildUpon().appendPath(info.name).build();
            // Rejects names that would resolve outside the random folder; the IOException goes to
            // the catch below.
            File cache = insideDirectory(new File(localUri.toString()), p);
            cache.createNewFile();

            this.cachedPath = null != cache && null != cache.getAbsolutePath() ? cache.getAbsolutePath() : localUri.toString();


            lastAccessTime = System.currentTimeMillis();
            // Long.MAX_VALUE marks "no pending close": now minus MAX_VALUE is negative, so
            // consumeCloseEvent returns false until a write is closed.
            closeTime = Long.MAX_VALUE;
            // ACCESS fires when the file is read, and CLOSE_WRITE when a writer closes it; the
            // callback only stamps the times.
            observer = new FileObserver(cachedPath, FileObserver.ACCESS | FileObserver.CLOSE_WRITE) {
                @Override
                public void onEvent(int event, String path) {
                    switch (event) {
                        case FileObserver.ACCESS:
                            lastAccessTime = System.currentTimeMillis();
                            break;
                        case FileObserver.CLOSE_WRITE:
                            closeTime = System.currentTimeMillis();
                            break;
                    }
                }
            };
            observer.startWatching();

        } catch (IOException e) {
            Logger.d(this, e);
            FileUtil.delete(new File(p));
        }
    }


    private static File insideDirectory(File file, String dir) throws IOException {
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
           // Stale after more than 5 minutes (300000 ms) without a read, unless a close is
           // pending. Because of &&, consumeCloseEvent runs only once that time has passed.
           // Example: last read 6 minutes ago and a write closed 1 s ago gives false and consumes
           // the close; the next call returns true.
           return (System.currentTimeMillis() - lastAccessTime) > (1000 * 60 * 5) && !consumeCloseEvent();
    }

    public boolean consumeCloseEvent() {
        // A close counts only once it is more than 256 ms old. Resetting closeTime makes each
        // close report once.
        if ((System.currentTimeMillis() - closeTime) > 256) {
            closeTime = Long.MAX_VALUE;
            return true;
        }
        return false;
    }

    @Override
    public void refresh(FileSystem registry) throws DriveException, CredentialsRequiredException, ItemNotFoundException, ForbiddenException, FileException, FlaggedNameException, ReadOnlyException, NotImplementedException, FileSystemException {
        File2 r = registry.getFile(uri);
        // Clears any pending close before uploading, so the write being sent is not reported
        // again.
        closeTime = Long.MAX_VALUE;
        try {
            File cache = new File(cachedPath);
            // Copies the whole local file into the remote output stream. IO and cancellation
            // errors are only logged, while exceptions from getFile reach the caller.
            Utils2.copyStream(new FileInputStream(cache), r.getOutputStream(cache.length()), null, null, 0, false);
        } catch (IOException e) {
            Logger.d(this, e);
        } catch (CancellationException e) {
            Logger.e(WatchedCopyEntry.class, e);
        }
    }


    @Override
    public void purge() {
        if (observer != null) {
            observer.stopWatching();
        }
        if (cachedPath != null) {
            File cached = new File(cachedPath).getParentFile();
            FileUtil.delete(cached);
        }

    }
}
