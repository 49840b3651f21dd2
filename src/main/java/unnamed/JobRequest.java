package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * File operations to run one after another in a {@link QueueJob}, with their progress and errors
 * shown as notifications.
 */
public class JobRequest extends JobArgs {
    public final JobQueue queue;

    JobRequest(JobQueue queue) {
        super(new JobClass(QueueJob.class), false);
        this.queue = queue;
        attachClient = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(queue, flags);
    }

    public static final Parcelable.Creator<JobRequest> CREATOR = new Parcelable.Creator<JobRequest>() {
        @Override
        public JobRequest createFromParcel(Parcel source) {
            JobArgs.CREATOR.createFromParcel(source);
            return new JobRequest((JobQueue) source.readParcelable(JobQueue.class.getClassLoader()));
        }

        @Override
        public JobRequest[] newArray(int size) {
            return new JobRequest[size];
        }
    };

    public static class Builder {
        private final JobQueue queue = new JobQueue();

        public Builder rename(Uri uri, String newName, boolean replace) {
            queue.addLast(new RenameJob(uri, newName, replace));
            return this;
        }

        /**
         * Copies what the directory (e.g. an archive's root) holds into destDir.
         */
        public Builder extractTo(Uri dir, Uri destDir, boolean replace) {
            queue.addLast(new CopyChildrenJob(dir, destDir, null, replace));
            return this;
        }

        /**
         * Deletes each item, given as a Uri or a FileInfo.
         */
        public Builder setItems(List<?> items) {
            for (Object item : items) {
                queue.addLast(new DeleteJob(item instanceof FileInfo ? ((FileInfo) item).uri() : (Uri) item));
            }
            return this;
        }

        /** Copies each file into destDir under the name it maps to. */
        public Builder addPackages(Map<Uri, String> files, Uri destDir, boolean replace) {
            for (Map.Entry<Uri, String> file : files.entrySet()) {
                queue.addLast(new CopyJob(file.getKey(), destDir, file.getValue(), replace));
            }
            return this;
        }

        /** Copies, or moves, each file into destDir under its own name. */
        public Builder copyTo(Collection<Uri> files, Uri destDir, boolean move) {
            for (Uri file : files) {
                queue.addLast(move ? new MoveJob(file, destDir, null, false) : new CopyJob(file, destDir, null, false));
            }
            return this;
        }

        public JobRequest build() {
            return new JobRequest(queue);
        }
    }
}
