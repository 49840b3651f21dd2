package com.weltaza.astrq.filesystem;

import android.net.Uri;
import android.os.AsyncTask;

import com.weltaza.astrq.filesystem.index.FileIndex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A file of one of the app's file systems.
 */
public interface File2 {
    Uri getUri();

    FileSystem getFileSystem();

    FileInfo getFileInfo();

    List<File2> getChildren();

    List<FileInfo> listChildren();

    InputStream getInputStream();

    /**
     * expectedLength is the number of bytes that will be written, -1 when unknown.
     */
    OutputStream getOutputStream(long expectedLength);

    FileInfo createChild(FileInfo desired, boolean overwrite);

    /**
     * Copies this file into destDir without streaming it through the app.
     */
    FileInfo duplicate(Uri destDir, String newName, boolean overwrite);

    FileInfo moveTo(Uri destDir, String newName, boolean overwrite);

    FileInfo rename(String newName, boolean overwrite);

    boolean delete();

    /** The indexing walk from this file. */
    FileIndex getFileIndex();

    /**
     * Indexes what the file index's uri holds; false when the task was cancelled first.
     */
    boolean run(AsyncTask task);
}
