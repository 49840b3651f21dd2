package unnamed;

import android.support.v7.app.AppCompatActivity;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.jobs.JobErrorHandler;
import com.weltaza.astrq.jobs.JobEventType;

import java.util.EnumSet;

/**
 * Base of the app's activities. While resumed it shows the errors of jobs that no caller handled.
 */
public abstract class HostActivity extends AppCompatActivity {
    protected final JobErrorReceiver jobErrorReceiver = new JobErrorReceiver(this);

    @Override
    protected void onResume() {
        super.onResume();
        jobErrorReceiver.register(this, null, EnumSet.of(JobEventType.JOB_ERROR), true);
    }

    @Override
    protected void onPause() {
        jobErrorReceiver.unregister(this);
        super.onPause();
    }

    public boolean isStateSaved() {
        return getSupportFragmentManager().isStateSaved();
    }

    /**
     * The handlers that show a job error of their exception type.
     */
    protected Iterable<JobErrorHandler<?>> getJobErrorHandlers() {
        return ImmutableSet.of();
    }
}
