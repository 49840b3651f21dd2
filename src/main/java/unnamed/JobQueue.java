/*
 * A double-ended queue of Jobs that runs them one at a time from the front and tracks progress
 * across the whole batch. A running job may add more work, either pushed to the front for
 * depth-first order or appended to the back. runNext accounts for this when counting steps and
 * totals bytes done against bytes still queued. A job that fails with an AppException goes back to
 * the front so it can be retried. Only the job list survives parcelling; the counters start over.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.module.facebook.v2.authentication.FacebookAuthException;
import com.weltaza.astrq.module.google.UploadSizeExceededException;
import com.weltaza.astrq.module.google.drive.DriveException;
import com.weltaza.astrq.module.one_drive.GoogleDriveOneDriveException;
import com.weltaza.astrq.util.ParcelUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class JobQueue implements Parcelable, Serializable {
    /**
     * Counts finished steps. runNext raises it on every call and lowers it again when a job fails
     * or queues more work.
     */
    private long runCount = 0;

    long bytesDone = 0;
    long pendingBytes = 0;
    private final LinkedList<Job> jobs;

    private int queueSizeBefore = 0;

    public JobQueue() {
        jobs = new LinkedList<Job>();
    }

    public void pushFirst(Job job) {
        jobs.addFirst(job);
    }

    public void addLast(Job job) {
        jobs.addLast(job);
    }

    /**
     * Returns null instead of throwing when the queue is empty.
     */
    public Job pollFirst() {
        try {
            return jobs.removeFirst();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public Job peekFirst() {
        try {
            return jobs.getFirst();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public long size() {
        return jobs.size();
    }

    public long getRunCount() {
        return runCount;
    }

    public void runNext(FileSystem fileSystem, ProgressListener fileProgress, Job.ResultCallback resultCallback) throws FacebookAuthException, DriveException, UploadSizeExceededException,
            GoogleDriveOneDriveException, IOException, CredentialsRequiredException, FailedOperationException, NamedFileException,
            ForbiddenException, FileException, FlaggedNameException, StorageException, NotImplementedException, DuplicateFileException, FileSystemException {

        // An empty queue still increments runCount.
        Job job = pollFirst();
        // The size after removing the job, compared after execute to detect jobs that queued more
        // work.
        queueSizeBefore = jobs.size();
        runCount++;
        if (job != null) {
            try {
                pendingBytes = 0;
                // Sums the sizes of jobs still waiting before this one runs; getSize may query the
                // file system for jobs whose size was never set.
                for (Job j : jobs) {
                    pendingBytes += j.getSize();
                }

                long startMillis = SystemClock.elapsedRealtime();
                job.execute(this, fileSystem, fileProgress, resultCallback);
                long duration = SystemClock.elapsedRealtime() - startMillis;
                Logger.debug(this, "PLOT ", job.getSize(), " ", duration);
                bytesDone += job.getSize();
                if (fileProgress != null) {
                    // A job that queued further work is not counted as a finished step.
                    if (jobs.size() != queueSizeBefore) {
                        runCount--;
                    }
                    // With 100 bytes done and 300 pending this reports 100 of 400. Work queued by
                    // this job is left out of pending until the next call.
                    fileProgress.onProgress(bytesDone, bytesDone + pendingBytes);
                }
            } catch (AppException e) {
                pushFirst(job);
                runCount--;
                throw e;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first, then each job with its class, so readFromParcel knows how many to
        // read.
        dest.writeInt(jobs.size());
        for (Job job : jobs) {
            dest.writeParcelable(job, flags);
        }
    }

    /**
     * Appends to the existing list; the CREATOR calls it on a fresh, empty queue.
     */
    void readFromParcel(Parcel source, ClassLoader loader) {
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            Job someJob = source.readParcelable(loader);
            jobs.add(someJob);
        }
    }

    public static final Parcelable.Creator<JobQueue> CREATOR = new ParcelUtils.TypedParcelCreator(JobQueue.class) {
        @Override
        protected Object createFromParcel(Parcel srcIn, ClassLoader loader) {
            return readParcel(srcIn, loader);
        }

        protected JobQueue readParcel(Parcel srcIn, ClassLoader loader) {
            JobQueue queue = new JobQueue();
            queue.readFromParcel(srcIn, loader);
            return queue;
        }
    };
}
