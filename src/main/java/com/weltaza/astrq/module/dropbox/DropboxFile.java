/*
 * Represents one path in a Dropbox account as a file object and turns file operations into calls
 * on the Dropbox v2 client, taken from the owning file system's session for the path. Metadata for
 * this file's own path is looked up once and cached, while info for any other path is looked up
 * fresh each time. Listing and info building go through buildInfoFor and populateInfo, which
 * translate Dropbox metadata into FileInfo builders. Move, copy, rename and child creation first
 * read the target's info and either delete the existing target or refuse. They then call the
 * client, call notifyChange and re-read the target's info. Uploads are committed only when the
 * returned output is closed.
 */
package com.weltaza.astrq.module.dropbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetThumbnailBuilder;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.files.WriteMode;
import com.google.common.base.Optional;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.BaseFile;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.StateFile;
import com.weltaza.astrq.module.google.drive.DriveException;
import com.weltaza.astrq.module.one_drive.OneDriveException;
import com.weltaza.astrq.util.UriUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ForbiddenException;
import unnamed.AlreadyExistsException;
import unnamed.CredentialsRequiredException;
import unnamed.DropboxSession;
import unnamed.FailedOperationException;
import unnamed.FileOutput;
import unnamed.FileSystemException;
import unnamed.ItemNotFoundException;
import unnamed.Logger;
import unnamed.MimeType;
import unnamed.NotImplementedException;
import unnamed.FlaggedNameException;
import unnamed.SecureStore;

public class DropboxFile extends BaseFile implements StateFile {

    /**
     * Cached metadata for this file's own uri, filled on first use by getDropboxEntry. Nothing in
     * this class clears it, so every later call reuses the first answer.
     */
    private Metadata dropboxEntry;

    public DropboxFile(Uri uri, DropboxFileSystem fileSystem) {
        super(uri, fileSystem);
    }

    private DropboxFileSystem getDropbox() {
        return (DropboxFileSystem) fileSystem;
    }

    /**
     * Looks up and caches the entry on the first call. If the lookup throws ItemNotFoundException
     * the cache stays empty, so the next call tries again.
     */
    public Metadata getDropboxEntry() throws ItemNotFoundException {
        if (dropboxEntry == null)
            dropboxEntry = lookupEntry(uri);

        return dropboxEntry;
    }

    private Metadata lookupEntry(Uri uri) throws ItemNotFoundException {
        return getDropbox().lookupEntry(uri);
    }

    @Override
    public FileInfo.Builder populateInfo(FileInfo.Builder builder) {
        return buildInfo(builder, uri);
    }

    @Override
    public List<FileInfo> listChildren() {
        List<FileInfo> infos = new ArrayList<FileInfo>();

        // Only paths reported as folders are listed; otherwise the empty list is sorted and
        // returned.
        if (getSelfInfo().isDir) {
            // One builder is reused for every child. path() replaces the whole path with the
            // child's display path and keeps the scheme and authority, so a child at /Photos/a.jpg
            // gets this uri's prefix with path /Photos/a.jpg.
            Uri.Builder parent = uri.buildUpon();
            try {
                for (Metadata entry : getDropbox().listChildren(uri)) {
                    final Uri childUri = parent.path(entry.getPathDisplay()).build();
                    // The entry from the listing is passed in, so no extra lookup is made per
                    // child.
                    infos.add(buildInfoFor(null, childUri, entry).build());
                }
            } catch (NullPointerException e) {
                Logger.error("MDropboxFile", "", e);
            } catch (DbxException e) {
                Logger.error("MDropboxFile", "Caught exception: ", e);
            }
        }

        sortList(infos);
        return infos;
    }

    private FileInfo.Builder getSelfInfo() {
        return buildInfo(null, uri);
    }

    private FileInfo.Builder buildInfo(FileInfo.Builder builder, Uri uri) {
        return buildInfoFor(builder, uri, null);
    }

    /**
     * Fills builder, or a new one when builder is null, for uri. The root is synthesized.
     * Otherwise the given entry is used, or it is looked up when null: through the cache for this
     * file's own uri and fresh for any other uri. A lookup that throws ItemNotFoundException marks
     * the info as not existing.
     */
    private FileInfo.Builder buildInfoFor(FileInfo.Builder builder, Uri uri, Metadata entry) {
        if (uri == null)
            throw new IllegalArgumentException("Uri cannot be null");

        FileInfo.Builder infoBuilder = (builder == null) ? FileInfo.builder() : builder;
        infoBuilder.setUri(uri);

        if ("/".equals(infoBuilder.path.trim())) {
            // In dropbox the root folder isn't listed like any other folder so we need to create it
            infoBuilder.name = ASTRO.getInstance().getResources().getString(R.string.dropbox);
            // The root gets fixed values: zero size and time, the folder mimetype, and the app's
            // Dropbox label as its name.
            infoBuilder.size = 0;
            infoBuilder.isDir = true;
            infoBuilder.isFile = false;
            infoBuilder.exists = true;
            infoBuilder.lastModified = 0;
            infoBuilder.mimetype = MimeType.DIRECTORY;
        } else {
            try {
                if (entry == null) {
                    if (this.uri.equals(uri)) {
                        entry = getDropboxEntry();
                    } else {
                        entry = lookupEntry(uri);
                    }
                }

                infoBuilder = populateInfo(infoBuilder, entry);
                Logger.debug("MDropboxFile", "DROPBOXFILEINFO ", infoBuilder.build());
            } catch (ItemNotFoundException e) {
                infoBuilder.exists = false;
            }
        }

        return infoBuilder;
    }

    /**
     * Translates Dropbox metadata into the builder. FolderMetadata means a folder, FileMetadata
     * means a file, and DeletedMetadata or a null entry means the item does not exist. Size and
     * modification time stay zero except for existing files, where the time is the server's
     * modification time in milliseconds since the epoch.
     */
    private FileInfo.Builder populateInfo(FileInfo.Builder builder, Metadata entry) {
        if (entry == null) {
            builder.exists = false;
            return builder;
        }

        builder.name = entry.getName();
        builder.size = 0;
        builder.lastModified = 0;
        builder.isDir = (entry instanceof FolderMetadata);
        builder.isFile = (entry instanceof FileMetadata);
        builder.exists = !(entry instanceof DeletedMetadata);
        // Names starting with a dot, such as ".config", are treated as hidden.
        builder.hidden = builder.name.startsWith(".");

        if (builder.isDir) {
            builder.mimetype = MimeType.DIRECTORY;
        } else if (builder.isFile) {
            if (builder.exists) {
                FileMetadata df = (FileMetadata) entry;
                builder.size = df.getSize();
                builder.lastModified = df.getServerModified().getTime();
            }
        }

        return builder;
    }

    @Override
    public boolean delete() throws ForbiddenException {
        return deleteAt(uri);
    }

    /**
     * Deletes any path in the same account, not only this file's own, which lets move, copy and
     * rename clear an existing target. Returns true only when the server answers with file or
     * folder metadata, and listeners are told that outcome either way. An IllegalArgumentException
     * is logged and yields false, while a Dropbox error becomes ForbiddenException.
     */
    public boolean deleteAt(Uri uri) throws ForbiddenException {
        DropboxSession session = getDropbox().sessionFor(uri);
        boolean deleted = false;
        try {
            Metadata entry = session.getClient().delete(uri.getPath());
            deleted = entry != null
                    && (entry instanceof FileMetadata || entry instanceof FolderMetadata);
            notifyChange(deleted);
        } catch (IllegalArgumentException e) {
            Logger.error("MDropboxFile", "", e);
        } catch (DbxException e) {
            Logger.error("MDropboxFile", "", e);
            throw new ForbiddenException(uri);
        }
        return deleted;
    }

    @Override
    public FileInfo moveTo(Uri destUri, String newName, boolean allowOverwrites)
            throws AlreadyExistsException, ForbiddenException, NotImplementedException {
        // Moves to another file system are refused; only paths within Dropbox go through the
        // server-side move.
        if (!UriUtils.sameFileSystem(this.uri, destUri)) {
            throw new NotImplementedException();
        }

        // destUri names the target folder, and the item keeps its own name unless newName is
        // given. Moving /a/b.txt into /c gives /c/b.txt, or /c/d.txt with newName "d.txt".
        if (newName == null) {
            FileInfo sourceInfo = getFileInfo();
            destUri = destUri.buildUpon().appendPath(sourceInfo.name).build();
        } else {
            destUri = destUri.buildUpon().appendPath(newName).build();
        }

        try {
            FileInfo destInfo = fileSystem.getFile(destUri).getFileInfo();
            // When overwrites are allowed the existing target is deleted first; otherwise the move
            // stops here with AlreadyExistsException.
            if (destInfo.exists) {
                if (allowOverwrites) {
                    deleteAt(destUri);
                } else {
                    throw new AlreadyExistsException(destUri);
                }
            }
            getDropbox().sessionFor(uri).getClient().move(uri.getPath(), destUri.getPath());
            notifyChange(true);
            // Info is re-read through a new file object for the target path, because this object's
            // uri and cached entry still describe the old path.
            return fileSystem.getFile(destUri).getFileInfo();
        } catch (DbxException e) {
            Logger.error("MDropboxFile", "", e);
            throw new NotImplementedException();
        }
    }

    /**
     * Copies this item on the server, using the same target naming and overwrite rules as moveTo.
     * Both a foreign file system and a Dropbox error are reported as FailedOperationException.
     */
    @Override
    public FileInfo duplicate(Uri destUri, String newName, boolean allowOverwrites)
            throws FailedOperationException, AlreadyExistsException, ForbiddenException {
        if (!UriUtils.sameFileSystem(this.uri, destUri)) {
            throw new FailedOperationException(uri);
        }

        if (newName == null) {
            FileInfo sourceInfo = getFileInfo();
            destUri = destUri.buildUpon().appendPath(sourceInfo.name).build();
        } else {
            destUri = destUri.buildUpon().appendPath(newName).build();
        }

        try {
            FileInfo destInfo = fileSystem.getFile(destUri).getFileInfo();
            if (destInfo.exists) {
                if (allowOverwrites) {
                    deleteAt(destUri);
                } else {
                    throw new AlreadyExistsException(destUri);
                }
            }
            getDropbox().sessionFor(uri).getClient().copy(uri.getPath(), destUri.getPath());
            notifyChange(true);
            return fileSystem.getFile(destUri).getFileInfo();
        } catch (DbxException e) {
            Logger.error("MDropboxFile", "", e);
            throw new FailedOperationException(destUri, e);
        }
    }

    @Override
    public FileInfo rename(String newName, boolean allowOverwrites)
            throws FailedOperationException, AlreadyExistsException, ForbiddenException {

        // The new name replaces the last segment under the same parent, so /a/b.txt renamed to
        // "c.txt" becomes /a/c.txt.
        Uri newUri = UriUtils.getParent(uri).buildUpon().appendPath(newName).build();

        try {
            FileInfo destInfo = fileSystem.getFile(newUri).getFileInfo();
            if (destInfo.exists) {
                if (allowOverwrites) {
                    deleteAt(newUri);
                } else {
                    throw new AlreadyExistsException(newUri);
                }
            }
            getDropbox().sessionFor(uri).getClient().move(uri.getPath(), newUri.getPath());
            notifyChange(true);
            return fileSystem.getFile(newUri).getFileInfo();
        } catch (DbxException e) {
            Logger.error("MDropboxFile", "", e);
            throw new FailedOperationException(newUri, e);
        }
    }

    /**
     * Opens a download of this path and returns its stream. A Dropbox error becomes
     * ForbiddenException, which is thrown through rethrowUnchecked because this override declares
     * no checked exceptions.
     */
    @Override
    public InputStream getInputStream() {
        try {
            DropboxSession session = getDropbox().sessionFor(uri);
            try {
                InputStream is = session.getClient().download(uri.getPath()).getInputStream();
                return is;
            } catch (DbxException e) {
                Logger.error("MDropboxFile", "", e);
                throw new ForbiddenException(uri);
            }
        } catch (Throwable t) {
            // passes the checked exception on without declaring it
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public OutputStream getOutputStream(long length) throws ForbiddenException {
        return createOutputStream(length);
    }

    /**
     * Starts an upload to this path in overwrite mode, so an existing file is replaced. The server
     * commits the data only when the returned output is closed and the upload is finished.
     */
    @Override
    public FileOutput createOutputStream(long length) throws ForbiddenException {
        DropboxSession session = getDropbox().sessionFor(uri);
        try {
            UploadUploader upload = session.getClient().uploadBuilder(uri.getPath()).withMode(WriteMode.OVERWRITE).start();
            OutputStream os = upload.getOutputStream();

            return wrapOutputStream(os, upload);
        } catch (DbxException e) {
            Logger.error("MDropboxFile", "", e);
            throw new ForbiddenException(uri);
        }
    }

    /**
     * Ties the upload's lifetime to the returned FileOutput, so closing the output finishes the
     * upload.
     */
    private FileOutput wrapOutputStream(final OutputStream os, final UploadUploader upload) {
        return new FileOutput(uri, os) {
            @Override
            protected void onClose() {
                try {
                    // A failed finish is logged and passed on to the caller as an IOException;
                    // listeners are notified only after a successful finish.
                    upload.finish();
                } catch (DbxException e) {
                    Logger.logWarning("MDropboxFile", e.toString());
                    throw rethrowUnchecked(new IOException(e));
                }
                DropboxFile.this.notifyChange(true);
            }
        };
    }

    /**
     * Creates a child under this folder, named from info's name and mimetype. A folder is made
     * with createFolder, and a file as an empty upload that is started and finished at once. An
     * existing child is deleted first when overwrites are allowed, otherwise
     * AlreadyExistsException is thrown. Dropbox errors while creating are only logged, and the
     * method still notifies listeners and returns the child's info.
     */
    @Override
    public FileInfo createChild(FileInfo info, boolean allowOverwrites)
            throws DriveException, OneDriveException, CredentialsRequiredException,
            FailedOperationException, AlreadyExistsException, FlaggedNameException,
            ForbiddenException, NotImplementedException, FileSystemException {

        DropboxSession session = getDropbox().sessionFor(this.uri);

        String childName = MimeType.buildFileName(info.name, info.mimetype);
        Uri childUri = this.uri.buildUpon().appendPath(childName).build();

        File2 f2 = fileSystem.getFile(childUri);
        FileInfo childInfo = f2.getFileInfo();

        Logger.debug("MDropboxFile", "MKCHILD MIMETYPE ", info.mimetype.toString());
        Logger.info("MDropboxFile", "MKCHILD NAMES " + info.name + " " + childName);

        if (childInfo.exists) {
            if (allowOverwrites)
                f2.delete();
            else
                throw new AlreadyExistsException(childUri);
        }

        if (info.isDir) {
            try {
                session.getClient().createFolder(childUri.getPath());
            } catch (DbxException e) {
                Logger.error("MDropboxFile", "", e);
            }
        } else {
            try {
                session.getClient().uploadBuilder(childUri.getPath()).start().finish();
            } catch (DbxException e) {
                Logger.error("MDropboxFile", "", e);
            }
        }

        notifyChange(true);
        return f2.getFileInfo();
    }

    /**
     * Builds one file object per listed entry, using the same reused-builder path replacement as
     * listChildren. It does not first check that this path is a folder. A Dropbox error is logged
     * and the children gathered so far are returned.
     */
    @Override
    public List<File2> getChildren() {
        List<File2> children = new ArrayList<File2>();
        Uri.Builder parent = uri.buildUpon();
        try {
            for (Metadata entry : getDropbox().listChildren(uri)) {
                final Uri childUri = parent.path(entry.getPathDisplay()).build();
                children.add(new DropboxFile(childUri, getDropbox()));
            }
        } catch (DbxException e) {
            Logger.error("MDropboxFile", "", e);
        }
        return children;
    }

    /**
     * Always throws. The return type lets callers write "throw throwUnsupported()" so the compiler
     * sees that branch end.
     */
    public CredentialsRequiredException throwUnsupported() throws CredentialsRequiredException {
        throw new CredentialsRequiredException(uri);
    }

    /**
     * Stores the password from params under the key DropboxFileSystem.keyFor gives for this path,
     * encrypted when encrypt is true.
     */
    @Override
    public void applyState(SparseArray<String> params, boolean encrypt) {
        String password = params.get(R.string.password);

        String key = DropboxFileSystem.keyFor(uri);
        SecureStore.instance.put(key, password, encrypt);
    }

    /**
     * Only images get a thumbnail. Non-images, Dropbox errors and data that won't decode all give
     * an absent result.
     */
    @Override
    public Optional<Bitmap> getThumbnail(int width, int height) {
        FileInfo info = getFileInfo();
        if (!MimeType.isImage(info.mimetype))
            return Optional.absent();

        DropboxSession session = getDropbox().sessionFor(uri);
        try {
            // The larger requested side picks one of two fixed PNG sizes: 200×100 asks for
            // 128×128, while 100×60 asks for 64×64.
            int widthOrHeight = Math.max(width, height);
            GetThumbnailBuilder builder = session.getClient().getThumbnailBuilder(uri.getPath());
            builder.withFormat(ThumbnailFormat.PNG);
            if (widthOrHeight >= 128) {
                builder.withSize(ThumbnailSize.W128H128);
            } else {
                builder.withSize(ThumbnailSize.W64H64);
            }
            DbxDownloader<FileMetadata> download = builder.start();

            InputStream is = new BufferedInputStream(download.getInputStream());
            final Bitmap bitmap = BitmapFactory.decodeStream(is);
            // The stream is closed after decoding. A failed close is only logged, since the bitmap
            // is already decoded.
            try {
                is.close();
            } catch (IOException e) {
                Logger.error("MDropboxFile", "", e);
            }
            return Optional.fromNullable(bitmap);
        } catch (DbxException e) {
            Logger.error("MDropboxFile", "", e);
        }
        return Optional.absent();
    }

    /**
     * Throws thrown unchanged: the cast to T is unchecked and erased, so a checked exception
     * passes without being declared. It never returns normally, and the RuntimeException return
     * type lets callers write "throw rethrowUnchecked(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
