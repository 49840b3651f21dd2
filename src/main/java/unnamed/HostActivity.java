package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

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
     * Shows the fragment in the container under the tag, with args (when given) as its arguments;
     * with addToBackStack, back returns to the current one. allowStateLoss commits even after the
     * state was saved.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, Bundle args, String tag, boolean allowStateLoss) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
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
