package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.common.base.Optional;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobBase;
import com.weltaza.astrq.jobs.JobResult;

/**
 * Loads the result of a job: every JOB_FINISHED the job sends is delivered (a job may send partial
 * results), an error or cancel delivers absent. The job runs again when an observed Uri changes,
 * and is cancelled on reset.
 */
public class JobLoader<T extends JobResult> extends Loader<Optional<T>> {

    public interface Callbacks<T> extends LoaderManager.LoaderCallbacks<Optional<T>> {
    }

    private final JobArgs args;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Optional<T> result;
    private JobBase<T> job;

    public JobLoader(Context context, JobArgs args) {
        super(context);
        this.args = args;
    }

    public JobLoader<T> withUri(Uri... uris) {
        for (Uri uri : uris) {
            getContext().getContentResolver().registerContentObserver(uri, true, observer);
        }
        return this;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (job == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        cancelJob();
        job = new JobBase<T>(getContext(), args) {
            @Override
            protected void onFinished(T data) {
                deliver(this, Optional.fromNullable(data));
            }

            @Override
            protected boolean onError(Exception e) {
                deliver(this, Optional.<T>absent());
                return false;
            }

            @Override
            protected void onCanceled() {
                deliver(this, Optional.<T>absent());
            }
        };
        job.start();
    }

    private void deliver(JobBase<T> from, Optional<T> data) {
        if (from == job) {
            result = data;
            deliverResult(data);
        }
    }

    private void cancelJob() {
        if (job != null && job.getJobId() != null) {
            job.cancel();
        }
        job = null;
    }

    @Override
    protected void onReset() {
        cancelJob();
        result = null;
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
