/*
 * Downloads a remote file into a new random folder, naming it from the remote name and MIME type,
 * and watches the copy with FileObserver for reads and finished writes. A file-scheme URI is used
 * in place, with no copy and no observer. The observer's timestamps drive isStale. refresh uploads
 * the local copy back to the remote, and purge stops watching and deletes the random folder.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CancellationException;

public class WatchedFileEntry implements CacheEntry {

    String cachedPath;
    /**
     * Remembered so purge can delete the folder even when the copy failed before cachedPath was
     * set.
     */
    private String cacheDir;
    private final Uri uri;


    long lastAccessTime;
    long closeTime;

    FileObserver observer = null;

    public WatchedFileEntry(Uri uri, FileSystem registry, String baseCachDir, ProgressListener notifier) {
        this.uri = uri;

        // With a file URI both timestamps stay 0. The first isStale call then consumes a close
        // event and returns false, and later calls return true.
        if( uri.getScheme().equals("file")){
            cachedPath = uri.getPath();
        }
        else
        {
            String p = baseCachDir + UUID.randomUUID().toString() + "/";
            cacheDir = p;
            new File(p).mkdirs();

            File2 f = registry.getFile(uri);
            FileInfo info = f.getFileInfo();

            try {
                String fileName = MimeType.buildFileName( info.name, info.mimetype );
                // Rejects names that resolve outside the random folder; the IOException goes to
                // the catch below, which purges.
                File cache = insideDirectory(new File(p + fileName), p);
                cache.createNewFile();
                this.cachedPath = cache.getAbsolutePath();

                Utils2.copyStream(f.getInputStream(), new FileOutputStream(cache), null, notifier, info.size);

                // The timestamps and observer are set up only after the download, so the
                // download's own writes are never seen as edits.
                lastAccessTime = System.currentTimeMillis();
                closeTime = Long.MAX_VALUE;
                observer = new FileObserver( cachedPath, FileObserver.ACCESS | FileObserver.CLOSE_WRITE)
                {
                    @Override
                    public void onEvent(int event, String path) {
                        switch( event)
                        {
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
                purge();

            } catch (CancellationException e) {
                Logger.i(this, "Thread was interrupted, purging cache item");
                purge();
            }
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
        return (System.currentTimeMillis() - lastAccessTime) > (1000 * 60 * 5) && !consumeCloseEvent();
    }



    public boolean consumeCloseEvent()
    {
        if( (System.currentTimeMillis() - closeTime) > 256)
        {
            closeTime = Long.MAX_VALUE;
            return true;
        }
        return false;
    }

    @Override
    public void refresh(FileSystem registry) throws DriveException, CredentialsRequiredException, ItemNotFoundException, ForbiddenException, FileException, FlaggedNameException, ReadOnlyException, NotImplementedException, FileSystemException {
        // A file URI was used in place, so there is nothing to upload.
        if( uri.getScheme().equals("file")){
            return;
        }
        File2 r = registry.getFile(uri);
        // reset the pending close event before uploading the cached copy
        closeTime = Long.MAX_VALUE;
        try {
            File cache = new File(cachedPath);
            // Uploads the whole local copy through a remote stream opened with the local length.
            Utils2.copyStream(new FileInputStream(cache), r.getOutputStream(cache.length()), null, null, 0, false);
        } catch (IOException e) {
            Logger.d(this, e);
        } catch (NullPointerException e) {
            Logger.d(this, e);
        } catch (CancellationException e) {
            Logger.d(WatchedFileEntry.class, e);
        }
    }


    @Override
    public void purge() {
        if( !uri.getScheme().equals("file")) {
            if (observer != null) {
                observer.stopWatching();
            }
            // Deletes the remembered folder instead of the parent of cachedPath, so this works
            // even when cachedPath is null.
            File cached = new File(cacheDir);
            FileUtil.delete(cached);
        }
    }



}
