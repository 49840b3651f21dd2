/*
 * Runs the Facebook sign-in flow as a fragment. On first creation it sends a cancel for the
 * attached job, if any, then launches FacebookOAuthActivity for a result. It re-requests a single
 * permission when the passed exception is a FacebookPermissionException. On success it sends a
 * start for the job, records analytics, adds a shortcut when no job is attached, and navigates to
 * the shortcuts. On failure it pops the back stack, sends the cancel again and removes itself.
 */
package com.weltaza.astrq.module.facebook.v2.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.Navigator;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;

import java.util.ArrayList;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.BaseFragment;
import unnamed.BoxShortcuts;
import unnamed.Logger;
import unnamed.Shortcut;

public class FacebookLoginFragment extends BaseFragment {
    /**
     * Request code that onActivityResult matches to recognize the authorization result.
     */
    private static final int FACEBOOK_AUTHORIZATION = 351;

    /**
     * Either value may be null, as FacebookLoginActivity passes them. They are stored as
     * parcelable arguments so they survive recreation.
     */
    public static FacebookLoginFragment newInstance(FacebookAuthException exception, JobId jobId) {
        Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astrq.module.facebook.AUTH_EXCEPTION", exception);
        args.putParcelable("com.weltaza.astrq.JOB_ID", jobId);
        FacebookLoginFragment fragment = new FacebookLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = getActivity();
        // When hosted by the dedicated login activity, detaching finishes that activity so it
        // doesn't stay on screen empty.
        if (activity instanceof FacebookLoginActivity)
            activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so that a recreated fragment does not cancel the job or launch authorization a
        // second time.
        if (savedInstanceState == null) {
            startJob();

            FacebookAuthException exception = getArguments().getParcelable("com.weltaza.astrq.module.facebook.AUTH_EXCEPTION");
            ArrayList<String> permissions = new ArrayList<>();
            boolean rerequest = false;
            if (exception instanceof FacebookPermissionException) {
                FacebookPermissionException permissionException = (FacebookPermissionException) exception;
                permissions.add(permissionException.permission);
                rerequest = permissionException.rerequest;
            }

            Intent intent = FacebookOAuthActivity.createIntent(getActivity(), permissions, rerequest);
            startActivityForResult(intent, FACEBOOK_AUTHORIZATION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (FACEBOOK_AUTHORIZATION == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Logger.info(this, "Facebook log in succeeded");
                completeJob();

                // Extras returned by the authorization activity. A missing or empty name falls
                // back to the app's Facebook label.
                String userId = data.getStringExtra("com.weltaza.USER");
                String name = data.getStringExtra("com.weltaza.NAME");
                String age = data.getStringExtra("com.weltaza.AGE");
                String gender = data.getStringExtra("com.weltaza.GENDER");

                if (Strings.isNullOrEmpty(name)) {
                    name = getString(R.string.facebook);
                }

                Analytics.getInstance().trackEvent(AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "Facebook");
                addCloudLocation(userId, name);
                Navigator.launch(getHostActivity(), BoxShortcuts.getShortcuts());
            } else {
                Logger.warn(this, "Facebook log in failed");
                // On failure or cancel the back stack is popped and a cancel is sent for the job,
                // if any.
                getActivity().getSupportFragmentManager().popBackStack();
                startJob();

                finish();
            }
        }
    }

    Optional<JobId> getJobId() {
        JobId jobId = getArguments().getParcelable("com.weltaza.astrq.JOB_ID");
        return Optional.fromNullable(jobId);
    }

    void startJob() {
        Optional<JobId> jobId = getJobId();
        if (jobId.isPresent()) {
            JobSender.sendCancel(getActivity(), jobId.get());
        }
    }

    void completeJob() {
        Optional<JobId> jobId = getJobId();
        if (jobId.isPresent()) {
            JobSender.sendStart(getActivity(), jobId.get());
        }
    }

    /**
     * Allows state loss so the removal doesn't throw when it runs after the host's state was
     * saved.
     */
    void finish() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * A shortcut is always built, but it is added only when no job is attached.
     */
    void addCloudLocation(String userId, String name) {
        Shortcut shortcut = BoxShortcuts.create(userId, name);
        if (!getJobId().isPresent()) {
            shortcut.add(getActivity(), null);
        }
    }
}
