package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astrq.filesystem.FileSystem;

/**
 * Deletes a file, or a directory with all it holds.
 */
public class DeleteJob extends FileOperation {

    public DeleteJob(Uri uri) {
        super(uri, uri, null, false);
    }

    public DeleteJob(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void execute(JobQueue queue, FileSystem fileSystem, ProgressListener listener, Job.ResultCallback resultCallback) {
        if (!fileSystem.getFile(getSourceUri()).delete()) {
            throw new FailedOperationException(getSourceUri());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(OperationType.DELETE);
        super.writeToParcel(dest, flags);
    }
}
