package com.weltaza.astrq.filesystem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.base.Optional;
import com.weltaza.astrq.filesystem.index.FileIndex;
import com.weltaza.astrq.filesystem.index.IndexProvider;
import com.weltaza.astrq.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChangeNotifier;
import unnamed.FileOutput;
import unnamed.NotImplementedException;

/**
 * Base of the files: the info is built from the uri and filled in by {@link #populateInfo}; what a
 * file system can't do throws {@link NotImplementedException}.
 */
public abstract class BaseFile implements File2 {
    public final Uri uri;
    protected final FileSystem fileSystem;
    private FileIndex fileIndex;

    protected BaseFile(Uri uri, FileSystem fileSystem) {
        this.uri = uri;
        this.fileSystem = fileSystem;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public FileSystem getFileSystem() {
        return fileSystem;
    }

    @Override
    public FileInfo getFileInfo() {
        return populateInfo(FileInfo.builder().setUri(uri)).build();
    }

    public abstract FileInfo.Builder populateInfo(FileInfo.Builder builder);

    @Override
    public List<FileInfo> listChildren() {
        List<FileInfo> infos = new ArrayList<>();
        for (File2 child : getChildren()) {
            infos.add(child.getFileInfo());
        }
        return infos;
    }

    /**
     * Children just listed, handed on for the file index to keep.
     */
    protected void cacheChildren(List<FileInfo> children) {
        IndexProvider.getInstance().queueChildren(uri, children);
    }

    @Override
    public FileIndex getFileIndex() {
        if (fileIndex == null) {
            fileIndex = new FileIndex(uri);
        }
        return fileIndex;
    }

    @Override
    public boolean run(AsyncTask task) {
        return getFileIndex().run(task);
    }

    @Override
    public OutputStream getOutputStream(long expectedLength) {
        return createOutputStream(expectedLength);
    }

    public FileOutput createOutputStream(long expectedLength) {
        throw new NotImplementedException();
    }

    /**
     * Observers of this file and its directory learn of the change when the stream is closed.
     */
    protected FileOutput wrapOutput(OutputStream out) {
        return new FileOutput(uri, out) {
            @Override
            protected void onClose() {
                notifyChange(false);
            }
        };
    }

    protected void notifyChange(boolean isDeletion) {
        ChangeNotifier.notifyChange(uri, isDeletion);
    }

    @Override
    public FileInfo createChild(FileInfo desired, boolean overwrite) {
        throw new NotImplementedException();
    }

    @Override
    public FileInfo duplicate(Uri destDir, String newName, boolean overwrite) {
        throw new NotImplementedException();
    }

    @Override
    public FileInfo moveTo(Uri destDir, String newName, boolean overwrite) {
        throw new NotImplementedException();
    }

    @Override
    public FileInfo rename(String newName, boolean overwrite) {
        throw new NotImplementedException();
    }

    @Override
    public boolean delete() {
        throw new NotImplementedException();
    }

    /**
     * Puts listed infos in name order, ignoring case.
     */
    protected void sortList(List<FileInfo> infos) {
        Collections.sort(infos, (a, b) -> a.name.compareToIgnoreCase(b.name));
    }

    public Optional<Uri> getParentUri() {
        return Optional.fromNullable(UriUtils.getParent(uri));
    }

    public Optional<Bitmap> getThumbnail(int width, int height) {
        try (InputStream in = getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? Optional.<Bitmap>absent() : Optional.of(Bitmap.createScaledBitmap(bitmap, width, height, true));
        } catch (IOException e) {
            return Optional.absent();
        }
    }
}
