package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;

/**
 * Gives a file a new name in its directory; recents and favourites follow it.
 */
public class RenameJob extends FileOperation {

    public RenameJob(Uri uri, String newName, boolean replace) {
        super(uri, uri, newName, replace);
    }

    public RenameJob(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void execute(JobQueue queue, FileSystem fileSystem, ProgressListener listener, Job.ResultCallback resultCallback) {
        FileInfo renamed;
        try {
            renamed = fileSystem.getFile(getSourceUri()).rename(newName, replace);
        } catch (AlreadyExistsException e) {
            throw new DuplicateFileException(getSourceUri(), e.uri, newName);
        }
        updateNames(renamed);
        if (resultCallback != null) {
            resultCallback.onResult(renamed);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(OperationType.RENAME);
        super.writeToParcel(dest, flags);
    }
}
