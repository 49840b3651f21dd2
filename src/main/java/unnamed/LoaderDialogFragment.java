package unnamed;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.weltaza.astrq.jobs.JobEventType;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.MessageLoader;

/**
 * A dialog that follows a job: the job's messages reach onLoadFinished through a MessageLoader. The
 * job id is read from the arguments under getIdKey().
 */
public abstract class LoaderDialogFragment extends AppDialogFragment implements LoaderManager.LoaderCallbacks {
    protected JobId jobId;

    protected abstract String getIdKey();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobId = getArguments().getParcelable(getIdKey());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Called when the job finished or was cancelled: stops following it.
     */
    protected void onJobEnded(JobEventType type) {
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new MessageLoader(getActivity(), jobId);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
