package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;

/**
 * Moves a file or directory into destUri: by the file system itself when it can, else by copying
 * and then deleting the source. Recents and favourites follow the file.
 */
public class MoveJob extends FileOperation {

    public MoveJob(Uri toMove, Uri destUri, String name, boolean replace) {
        super(toMove, destUri, name, replace);
    }

    public MoveJob(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void execute(JobQueue queue, FileSystem fileSystem, ProgressListener listener, Job.ResultCallback resultCallback) {
        File2 source = fileSystem.getFile(getSourceUri());
        FileInfo moved;
        try {
            moved = source.moveTo(getDestUri(), newName, replace);
        } catch (AlreadyExistsException e) {
            throw new DuplicateFileException(getSourceUri(), e.uri, source.getFileInfo().name);
        } catch (NotImplementedException | FailedOperationException e) {
            FileInfo info = source.getFileInfo();
            if (info.isDir) {
                // The children move first (each one pushed ahead), then the emptied source goes.
                FileInfo.Builder dir = FileInfo.builder(info);
                if (newName != null) {
                    dir.name = newName;
                }
                Uri created = fileSystem.getFile(getDestUri()).createChild(dir.build(), replace).uri();
                queue.pushFirst(new DeleteJob(getSourceUri()));
                for (FileInfo child : source.listChildren()) {
                    queue.pushFirst(new MoveJob(child.uri(), created, null, replace));
                }
            } else {
                new CopyJob(getSourceUri(), getDestUri(), newName, replace).execute(queue, fileSystem, listener, resultCallback);
                new DeleteJob(getSourceUri()).execute(queue, fileSystem, listener, null);
            }
            return;
        }
        updateNames(moved);
        if (resultCallback != null) {
            resultCallback.onResult(moved);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(OperationType.MOVE);
        super.writeToParcel(dest, flags);
    }
}
