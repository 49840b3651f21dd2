/*
 * Exposes a local java.io.File as a node of the app's file system, pairing a content uri with the
 * file it maps to and the FileFilesystem that made it. Children, moved, renamed and new files are
 * mapped back to nodes through that filesystem's toUri, resolveFile, toFile and newNode, which
 * keeps uri and file in step. Successful changes call notifyChange. A FileNotFoundException from a
 * subclass's createInputStream or openOutputStream becomes an ItemNotFoundException for this
 * node's uri.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astrq.filesystem.BaseFile;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.module.google.GoogleException;
import com.weltaza.astrq.module.google.drive.DriveException;
import com.weltaza.astrq.module.one_drive.OneDriveException;
import com.weltaza.astrq.util.FileUtil;
import com.weltaza.astrq.util.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FileNode<T extends File, F extends FileFilesystem<T>> extends BaseFile {
  public final F filesystem;
  public final T file;

  @Override
  public OutputStream getOutputStream(long expectedLength) throws DriveException,
      CredentialsRequiredException, ItemNotFoundException, ForbiddenException, FileException,
      FlaggedNameException, UriException, NotImplementedException, FileAccessException {
    // The expected length is passed on, but createOutputStream does not use it; the stream always comes
    // from openOutputStream.
    return createOutputStream(expectedLength);
  }

  protected List<T> listFiles() {
    // File.listFiles returns null for a non-directory or on an I/O error, and that case becomes an
    // empty list instead.
    final T[] files = (T[]) file.listFiles();

    if (files == null) {
      return new ArrayList<T>();
    }

    return Arrays.asList(files);
  }

  @Override
  public List<File2> getChildren() {
    final List<T> files = listFiles();
    final List<File2> vfiles = new ArrayList<File2>();
    // Each child's uri is rebuilt by toUri from its absolute path and the filesystem's first
    // scheme, then wrapped in a new node.
    for (T f : files) {
      Uri child = filesystem.toUri(f);
      vfiles.add(filesystem.newNode(child, f));
    }
    return vfiles;
  }

  public FileNode(Uri contentUri, T file, F filesystem) {
    super(contentUri, filesystem);
    this.filesystem = filesystem;
    this.file = file;
  }

  @Override
  public FileInfo.Builder populateInfo(FileInfo.Builder infoBuilder) {
    infoBuilder.setUri(uri);
    FileInfoUtil.populateInfo(infoBuilder, file);
    return infoBuilder;
  }

  @Override
  public boolean delete() throws DriveException, OneDriveException, CredentialsRequiredException,
      FailedOperationException, FlaggedNameException, UriException, NotImplementedException,
      FileAccessException {
    final boolean deleted = FileUtil.delete(file);
    // Listeners are notified only when FileUtil.delete reports success; a failed delete just
    // returns false.
    if (deleted) {
      notifyChange(true);
    }
    return deleted;
  }

  @Override
  public FileInfo duplicate(Uri dest, String name, boolean overwrite)
      throws NotImplementedException {
    throw new NotImplementedException();
  }

  @Override
  public FileInfo moveTo(Uri dest, String newName, boolean overwrite) throws DriveException,
      FailedOperationException, AlreadyExistsException, FlaggedNameException, UriException,
      NotImplementedException, FileAccessException {
    // Moving is only possible within the same file system
    if (!UriUtils.sameFileSystem(uri, dest)) {
      throw new FailedOperationException(uri);
    }

    final String oldName = file.getName();
    // A null newName keeps the old name, so moving /sdcard/a.txt into /sdcard/docs gives
    // /sdcard/docs/a.txt.
    final String fileName = (newName != null ? newName : oldName);
    final Uri newUri = dest.buildUpon().appendPath(fileName).build();

    final T newFile = filesystem.resolveFile(newUri);

    if (newFile.exists()) {
      if (!overwrite) {
        throw new AlreadyExistsException(newUri);
      }
    }

    // Runs even when nothing exists at the target; with overwrite true it clears the old target so
    // renameTo can take its place.
    FileUtil.delete(newFile);

    // renameTo reports failure by returning false, and that becomes a FailedOperationException
    // carrying the target uri.
    if (!file.renameTo(newFile)) {
      throw new FailedOperationException(newUri);
    }

    notifyChange(true);

    // Info is read through the filesystem for the new uri, because this node's file field still
    // names the old path.
    return filesystem.getFile(newUri).getFileInfo();
  }

  @Override
  public FileInfo rename(String newName, boolean overwrite) throws OneDriveException,
      FailedOperationException, AlreadyExistsException, UriException, NotImplementedException,
      FileAccessException {
    // Keeps this uri's scheme and authority, replaces the path with the parent directory of the uri and
    // appends newName, e.g. "/sdcard/a.txt" renamed to "b.txt" gives "/sdcard/b.txt".
    final Uri newUri = UriUtils.getParent(uri).buildUpon().appendPath(newName).build();

    final T newFile = filesystem.resolveFile(newUri);

    if (newFile.exists()) {
      if (!overwrite) {
        throw new AlreadyExistsException(newUri);
      }
    }

    // As in moveTo, the target is deleted before renaming whether or not it existed.
    FileUtil.delete(newFile);

    if (!file.renameTo(newFile)) {
      throw new FailedOperationException(newUri);
    }

    notifyChange(true);

    return filesystem.getFile(newUri).getFileInfo();
  }

  protected abstract InputStream createInputStream()
      throws FileNotFoundException, CredentialsRequiredException;

  @Override
  public InputStream getInputStream() throws ItemNotFoundException {
    try {
      return createInputStream();
    } catch (FileNotFoundException e) {
      Logger.d(this, e);
      throw new ItemNotFoundException(uri);
    }
  }

  protected abstract OutputStream openOutputStream()
      throws FileNotFoundException, CredentialsRequiredException;

  @Override
  public FileOutput createOutputStream(long expectedLength) throws DriveException,
      CredentialsRequiredException, ItemNotFoundException, ForbiddenException, FileException,
      FlaggedNameException, UriException, NotImplementedException, FileAccessException {
    try {
      // wrapOutput turns the raw stream from openOutputStream into the FileOutput that callers
      // receive.
      return wrapOutput(openOutputStream());
    } catch (FileNotFoundException e) {
      Logger.d(this, e);
      throw new ItemNotFoundException(uri);
    }
  }

  @Override
  public FileInfo createChild(FileInfo fileInfo, boolean overwrite) throws DriveException,
      GoogleException, OneDriveException, CredentialsRequiredException, FailedOperationException,
      AlreadyExistsException, FileException, FlaggedNameException, UriException,
      NotImplementedException, FileAccessException {
    Logger.d(this, "MKCHILD MIMETYPE ", fileInfo.mimetype.toString());

    // The child's name comes from buildFileName using the requested name and mimetype, and is
    // appended as one path segment to this node's uri.
    final String names = MimeType.buildFileName(fileInfo.name, fileInfo.mimetype);

    Logger.log(this, "MKCHILD NAMES ", fileInfo.name, " ", names);

    final Uri childUri = uri.buildUpon().appendPath(names).build();
    final T childFile = filesystem.toFile(childUri);

    Logger.d(this, "mkChild uri ", childUri);

    if (fileInfo.isDir) {
      if (childFile.exists()) {
        if (!overwrite) {
          throw new AlreadyExistsException(childUri);
        }
        // With overwrite, a plain file in the way of a new directory is deleted, while an existing
        // directory is kept.
        if (!childFile.isDirectory()) {
          FileUtil.delete(childFile);
        }
      }
      // mkdirs returns false when the directory already exists, and that passes only with
      // overwrite; for example, an existing folder with overwrite true returns its info without
      // notifying.
      if (childFile.mkdirs()) {
        notifyChange(false);
      } else if (!childFile.exists() || !overwrite) {
        throw new FailedOperationException(childUri);
      }
    } else {
      if (childFile.exists()) {
        if (!overwrite) {
          throw new AlreadyExistsException(childUri);
        }
        FileUtil.delete(childFile);
      }
      try {
        // createNewFile returning false is not an error here; only an IOException fails the call.
        if (childFile.createNewFile()) {
          notifyChange(false);
        }
      } catch (IOException e) {
        Logger.d(this, e);
        throw new FailedOperationException(childUri, e);
      }
    }
    return filesystem.newNode(childUri, childFile).getFileInfo();
  }
}
