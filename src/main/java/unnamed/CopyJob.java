/*
 * Copies one file or directory from the source URI into the destination folder as one step of a
 * JobQueue. It first tries the file system's own duplicate. If that is unsupported, fails or hits
 * an existing item, it creates the destination entry itself. It then either queues a CopyJob for
 * every child of a directory or streams a file's bytes across. Conflicts surface as
 * DuplicateFileException unless replace was requested or this job has already started, in which
 * case existing destinations may be overwritten. On success the result callback receives the
 * destination's FileInfo.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.google.common.base.Strings;
import com.weltaza.astrq.filesystem.DirectCopyFile;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.module.facebook.v2.authentication.FacebookAuthException;
import com.weltaza.astrq.module.google.UploadSizeExceededException;
import com.weltaza.astrq.module.google.drive.DriveException;
import com.weltaza.astrq.module.one_drive.GoogleDriveOneDriveException;
import com.weltaza.astrq.util.UriUtils;
import com.weltaza.astrq.util.Utils2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CancellationException;

public class CopyJob extends FileOperation {

    public CopyJob(Uri toMove, Uri destUri, String name, boolean replace) {
        super(toMove, destUri, name, replace);
    }

    public CopyJob(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void execute(JobQueue queue, FileSystem fileSystem, ProgressListener listener, Job.ResultCallback resultCallback) throws FacebookAuthException, DriveException, UploadSizeExceededException, GoogleDriveOneDriveException, CredentialsRequiredException, FailedOperationException,
            NamedFileException, ForbiddenException, FileException, FlaggedNameException, StorageException, NotImplementedException, DuplicateFileException, FileSystemException {

        Uri destUri = getDestUri();
        Uri sourceUri = getSourceUri();
        File2 sourceFile = fileSystem.getFile(sourceUri);
        FileInfo sourceInfo = sourceFile.getFileInfo();

        Logger.verbose(this, "Copying file ", sourceUri, " to ",  destUri);


        if (sourceInfo == null) {
            sourceInfo = sourceFile.getFileInfo();
        }

        if (!sourceInfo.exists) {
            Logger.debug(this, "Source file ", sourceUri, " doesn't exist, exiting copy");
            return;
        }

        // Copying an item onto itself or into its own subtree ends quietly, with no result
        // reported.
        if (UriUtils.isSameOrInside(sourceInfo.uri(), destUri)) {
            Logger.verbose(this, "Source file ", sourceInfo.uri, " and destination parent ", destUri, " are either the same or source is already in destination");
            return;
        }
        // With no new name, copying into the item's own parent would collide with the source
        // itself, so the exception is raised with sameLocation set.
        if (Strings.isNullOrEmpty(newName) && UriUtils.isSameUri(UriUtils.getParent(sourceInfo.uri()), destUri)) {
            throw new DuplicateFileException(sourceUri, destUri, sourceInfo.name, false, false, true);
        }

        boolean copied = false;
        FileInfo destInfo = null;
        try {
            Logger.debug(this, "duplicating ", sourceFile.getUri(), " intoto ", destUri);
            // The third argument is a non-short-circuit boolean OR: overwriting is allowed once
            // this job has started or when replace was asked for.
            destInfo = sourceFile.duplicate(destUri, newName, started | replace);
            Logger.trace(this, "Duplication succeeded");
            copied = true;
        } catch (NotImplementedException e) {
            Logger.warn(this, e);
        } catch (FailedOperationException e) {
            Logger.warn(this, e);
        } catch (AlreadyExistsException e) {
            // The existing item's info becomes destInfo. With neither started nor replace set, a
            // conflict is reported unless the source's last path segment equals newName ignoring
            // case. A null newName never matches, so in that case this always throws.
            destInfo = fileSystem.getFile(e.uri).getFileInfo();

            if (!started && !replace) {
                Logger.error(this, "NCC - THROWING!!!!");
                if (!sourceInfo.uri().getLastPathSegment().equalsIgnoreCase(newName)) {
                    throw new DuplicateFileException(sourceInfo.uri(), destInfo.uri(), destInfo.name);
                }
            }
        }

        Logger.warn(this, "duplicating ", copied);
        // Reached after unsupported or failed duplication, or after a tolerated conflict. The
        // entry is then rebuilt from a builder seeded with the source's info.
        if (!copied) {
            FileInfo.Builder newFile = FileInfo.builder(sourceInfo);
            try {
                if (newName != null) {
                    newFile.name = newName;
                }
                destInfo = fileSystem.getFile(destUri).createChild(newFile.build(), started | replace);

            } catch (AlreadyExistsException e) {
                FileInfo alreadyExists = fileSystem.getFile(e.uri).getFileInfo();
                Logger.error(this, "NCC - THROWING!!!!");
                throw new DuplicateFileException(sourceInfo.uri(), alreadyExists.uri(), alreadyExists.name);
            } catch (NotImplementedException e) {
                // A destination that cannot create children may still copy the whole item itself
                // through DirectCopyFile. That path returns without calling the result callback.
                File2 destFile = fileSystem.getFile(destUri);
                if (destFile instanceof DirectCopyFile) {
                    DirectCopyFile copier = (DirectCopyFile) destFile;
                    copier.copyFrom(newFile.build(), started | replace, sourceFile, listener);
                    return;
                }
                throw e;
            }

            // Marks that the destination entry now exists, so a rerun of this same job object,
            // such as after JobQueue puts it back on an AppException, passes overwrite as true.
            started = true;

            if (sourceInfo.isDir) {
                Logger.trace(this, "Source is a directory, adding children to stack");

                // Files go to the end of the queue...
                List<FileInfo> childInfos = sourceFile.listChildren();
                for (FileInfo childInfo : childInfos) {
                    if (childInfo.exists && childInfo.isFile) {
                        Logger.verbose(this, "Pushing file ", childInfo.uri, " to bottom of stack");
                        // Children are copied into the newly created directory under their own
                        // names, hence the null name; their listed sizes spare JobQueue a lookup.
                        CopyJob childCopier = new CopyJob(childInfo.uri(), destInfo.uri(), null, replace);
                        childCopier.setSize(childInfo.size);
                        queue.addLast(childCopier);
                    }
                }

                // ...and directories to the front.
                for (FileInfo childInfo : childInfos) {
                    if (childInfo.exists && childInfo.isDir) {
                        Logger.verbose(this, "Pushing directory ", childInfo.uri, " to top of stack");
                        CopyJob childCopier = new CopyJob(childInfo.uri(), destInfo.uri(), null, replace);
                        childCopier.setSize(childInfo.size);
                        // Prepending reverses listing order among directories and puts them ahead
                        // of every queued file, so the tree is walked depth first.
                        queue.pushFirst(childCopier);
                    }
                }
            } else if (sourceInfo.isFile) {
                File2 destFile;
                try {
                    Logger.info(this, "Source is a file, copying to destination: ", destInfo);
                    // An IllegalArgumentException from this lookup is reported as a
                    // FailedOperationException on the source.
                    destFile = fileSystem.getFile(destInfo.uri());
                } catch (IllegalArgumentException e) {
                    Logger.warn(this, "IllegalArgumentException was encountered when retrieving ",
                            "destination file: ", null);
                    throw new FailedOperationException(sourceFile.getUri(), e);
                }

                try {
                    // Create a buffer for the copy.
                    InputStream inputStream = sourceFile.getInputStream();
                    // The source size is given to the output stream and also to copyStream along
                    // with the listener.
                    OutputStream outputStream = destFile.getOutputStream(sourceInfo.size);

                    Logger.debug(this, "Piping ", sourceFile, " to ", destFile);
                    // The buffer holds 32 * 1024 * 2 - 1 = 65,535 bytes.
                    Utils2.copyStream(inputStream, outputStream, new byte[32 * 1024 * 2 - 1], listener, sourceInfo.size);
                } catch (ItemNotFoundException e) {
                    throw new FailedOperationException(sourceFile.getUri(), e);
                } catch (CancellationException e) {
                    Logger.notice(this, "Copy was interrupted");
                    // The partial copy is removed; no result is reported for it.
                    destFile.delete();
                    return;
                } catch (IOException e) {
                    Logger.debug(this, "IOException was encountered while piping ", sourceFile, " to ", destFile);
                    throw new FailedOperationException(sourceFile.getUri(), e);
                }
            }
        }
        // Only paths that reach this point report a result; the early returns above report
        // nothing.
        if (resultCallback != null) {
            resultCallback.onResult(destInfo);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type tag is written before the shared fields so FileOperation.readOperation picks
        // CopyJob when reading.
        dest.writeSerializable(OperationType.COPY);
        super.writeToParcel(dest, flags);
    }
}
