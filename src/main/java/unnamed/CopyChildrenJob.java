/*
 * Copies the contents of a source directory into a destination, without copying the directory
 * itself, by queuing one CopyJob per existing child at the front of the shared JobQueue. Nothing
 * is queued when the source is missing or not a directory. Nothing is queued either when the
 * source already sits directly in the destination or when the destination is the source or lies
 * inside it. The job does no I/O of its own and never calls the result callback; the queued
 * CopyJobs do the work.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.util.UriUtils;

import java.util.List;

public class CopyChildrenJob extends FileOperation {

    public CopyChildrenJob(Uri toMove, Uri destUri, String name, boolean replace) {
        super(toMove, destUri, name, replace);
    }

    public CopyChildrenJob(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void execute(JobQueue theQueue, FileSystem fileSystem, ProgressListener fileProgress, Job.ResultCallback resultCallback) {
        Uri destUri = getDestUri();
        File2 copyFile = fileSystem.getFile(getSourceUri());
        FileInfo copyFileInfo = copyFile.getFileInfo();

        if (copyFileInfo.exists) {
            // Covers two cases: the source's parent is the destination, or the destination is the
            // source or lies inside it. The job logs and ends without queuing anything.
            if (UriUtils.isSameUri(UriUtils.getParent(copyFileInfo.uri()), destUri) || UriUtils.isSameOrInside(copyFileInfo.uri(), destUri)) {
                Logger.debug(this, "SAME PLACE!  NO COPY ", copyFileInfo.uri, " ", UriUtils.getParent(copyFileInfo.uri()), newName, destUri);
            } else if (copyFileInfo.isDir) {
                List<FileInfo> childInfos = copyFile.listChildren();
                // Files are pushed first, then directories, so the directories end up at the front of the queue.
                for (FileInfo childInfo : childInfos) {
                    if (childInfo.exists && childInfo.isFile) {
                        // Each child job reuses this job's newName and replace flag and gets its
                        // listed size, so JobQueue need not fetch it.
                        CopyJob childCopier = new CopyJob(childInfo.uri(), destUri, this.newName, replace);
                        childCopier.setSize(childInfo.size);
                        theQueue.pushFirst(childCopier);
                    }
                }

                // Because each pushFirst prepends, listing order is reversed within each group:
                // for children [a.txt, b.txt, D] the queue front becomes D, b.txt, a.txt.
                for (FileInfo childInfo : childInfos) {
                    if (childInfo.exists && childInfo.isDir) {
                        CopyJob childCopier = new CopyJob(childInfo.uri(), destUri, this.newName, replace);
                        childCopier.setSize(childInfo.size);
                        theQueue.pushFirst(childCopier);
                    }
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type tag comes first so FileOperation.readOperation can build a CopyChildrenJob
        // before the shared fields are read.
        dest.writeSerializable(OperationType.COPY_CHILDREN);
        super.writeToParcel(dest, flags);
    }
}
