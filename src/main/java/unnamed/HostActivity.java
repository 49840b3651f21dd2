package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.jobs.JobErrorHandler;
import com.weltaza.astrq.jobs.JobEventType;

import java.util.EnumSet;

import unnamed.DialogManager.ButtonType;

/**
 * Base of the screens that host fragments in R.id.fragment_container. While resumed it shows the
 * errors of jobs that no caller handled.
 */
public abstract class HostActivity extends BaseActivity implements DialogListener {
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

    /** The dialogs this screen opens report here; a screen that waits for one overrides it. */
    @Override
    public void onDialogResult(String tag, ButtonType button) {
    }

    /** Locks the side drawer shut, or frees it, on a screen that has one. */
    public void setDrawerEnabled(boolean enabled) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /** Makes R.id.toolbar the action bar, with the title (0: the app's) and an up arrow when asked. */
    public void setupToolbar(int titleRes, boolean showUp) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (titleRes != 0) {
            getSupportActionBar().setTitle(titleRes);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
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
