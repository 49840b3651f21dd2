package unnamed;

import android.support.v4.app.Fragment;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.jobs.JobErrorHandler;
import com.weltaza.astrq.jobs.JobEventType;

import java.util.EnumSet;

/**
 * Base of the screens that host fragments in R.id.fragment_container. While resumed it shows the
 * errors of jobs that no caller handled.
 */
public abstract class HostActivity extends BaseActivity {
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
     * Shows the fragment in place of the current one; back returns to the current one.
     */
    public void navigateTo(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * The handlers that show a job error of their exception type.
     */
    protected Iterable<JobErrorHandler<?>> getJobErrorHandlers() {
        ImmutableSet.Builder<JobErrorHandler<?>> handlers = ImmutableSet.builder();
        for (SmbPluginBase module : FileSystem.modules) {
            handlers.addAll(module.getJobHandlers());
        }
        return handlers.build();
    }
}
