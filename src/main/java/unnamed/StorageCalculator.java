package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.StatFs;

import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;

import java.util.ArrayList;

/**
 * Sums the total and free bytes of the file systems holding some directories.
 */
public class StorageCalculator extends Job<StorageCalculator.Result> {
    private ArrayList<Uri> dirs;

    public static Request calculate(ArrayList<Uri> dirs) {
        return new Request(dirs);
    }

    @Override
    public void setJobArgs(JobArgs args) {
        dirs = ((Request) args).dirs;
    }

    @Override
    protected Result runJob() {
        Result result = new Result();
        for (Uri dir : dirs) {
            StatFs stat = new StatFs(dir.getPath());
            result.total += stat.getTotalBytes();
            result.free += stat.getAvailableBytes();
        }
        return result;
    }

    public static class Result implements JobResult {
        private long total;
        private long free;

        public long getTotal() {
            return total;
        }

        public long getFree() {
            return free;
        }
    }

    public static class Request extends JobArgs {
        public static final Creator<Request> CREATOR = new Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel source) {
                JobArgs.CREATOR.createFromParcel(source);
                return new Request(source.createTypedArrayList(Uri.CREATOR));
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        final ArrayList<Uri> dirs;

        Request(ArrayList<Uri> dirs) {
            super(new JobClass(StorageCalculator.class), true);
            this.dirs = dirs;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedList(dirs);
        }
    }
}
