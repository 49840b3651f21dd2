package unnamed;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;

import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.jobs.UriJobArgs;

import java.io.Serializable;

/**
 * Total and free bytes of the storage a file Uri is on, or of primary storage for a null Uri.
 */
public class StorageInfoJob extends com.weltaza.astrq.jobs.Job<StorageInfoJob.Result> {
    private Uri uri;

    public static Args createArgs(Uri uri) {
        return new Args(uri);
    }

    @Override
    public void setJobArgs(@NonNull JobArgs args) {
        uri = ((UriJobArgs) args).uri;
    }

    @Override
    protected Result runJob() {
        StatFs stat = new StatFs(uri == null ? Environment.getExternalStorageDirectory().getPath() : uri.getPath());
        return new Result(stat.getTotalBytes(), stat.getAvailableBytes());
    }

    public static class Args extends UriJobArgs {
        Args(Uri uri) {
            super(new JobClass(StorageInfoJob.class), true, uri);
        }
    }

    public static class Result implements JobResult, Serializable {
        private final long totalSpace, freeSpace;

        Result(long totalSpace, long freeSpace) {
            this.totalSpace = totalSpace;
            this.freeSpace = freeSpace;
        }

        public long getTotalSpace() {
            return totalSpace;
        }

        public long getFreeSpace() {
            return freeSpace;
        }
    }
}
