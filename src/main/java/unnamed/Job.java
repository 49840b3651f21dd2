/*
 * Contract for a unit of work that a JobQueue runs. execute does the work against a FileSystem,
 * may queue further jobs on the queue it is given, reports progress to the listener and passes its
 * outcome to the callback. getSize gives the bytes the job counts for in progress totals.
 */
package unnamed;

import android.os.Parcelable;

import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.module.facebook.v2.authentication.FacebookAuthException;
import com.weltaza.astrq.module.google.UploadSizeExceededException;
import com.weltaza.astrq.module.google.drive.DriveException;
import com.weltaza.astrq.module.one_drive.GoogleDriveOneDriveException;

import java.io.IOException;
import java.io.Serializable;

public interface Job extends Parcelable, Serializable {
    void execute(JobQueue queue, FileSystem fileSystem, ProgressListener listener, Job.ResultCallback callback) throws FacebookAuthException, DriveException, UploadSizeExceededException, GoogleDriveOneDriveException, IOException, CredentialsRequiredException, FailedOperationException, NamedFileException, ForbiddenException, FileException, FlaggedNameException, StorageException, NotImplementedException, DuplicateFileException, FileSystemException;

    long getSize();

    /**
     * Receives a job's outcome as a plain Object; CopyJob passes the destination FileInfo.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }
}
