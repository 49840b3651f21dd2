package com.weltaza.astrq.filesystem.index;

import android.net.Uri;
import android.os.AsyncTask;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The indexing walk of a file: every folder under the uri is listed into the index.
 */
public final class FileIndex {
    private Uri uri;

    public FileIndex(Uri uri) {
        this.uri = uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * @return true when every folder was indexed, false when the task was cancelled first
     */
    public boolean run(AsyncTask task) {
        Deque<Uri> folders = new ArrayDeque<>();
        folders.push(uri);
        while (!folders.isEmpty()) {
            if (task != null && task.isCancelled()) {
                return false;
            }
            Uri folder = folders.pop();
            List<FileInfo> children = FileSystem.getInstance().getFile(folder).listChildren();
            IndexProvider.getInstance().queueChildren(folder, children);
            for (FileInfo child : children) {
                if (child.isDir) {
                    folders.push(child.uri());
                }
            }
        }
        return true;
    }
}
