/*
 * Runs the on-boarding flow: it builds a list of step tags from the permissions and usage access
 * the device still needs, shows them as ViewPager pages, and on the last Next marks on-boarding
 * complete in shared preferences and starts MainActivity2. Runtime permission results go through a
 * lazily made PermissionHelper and leave a pendingAction Runnable. onResume posts that Runnable on
 * the main-thread Handler, so the follow-up (showing the usage-access dialog or asking again) runs
 * once the activity is back in front. The step list and helper are saved in the instance-state
 * bundle and read back in onCreate before the pager is built, so a recreated activity shows the
 * same pages.
 */
package com.weltaza.astrq.gui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.PermissionHelper;
import com.weltaza.astrq.PermissionUtil;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.onboarding.OBUsageAccessPermissionFragment;
import com.weltaza.astrq.gui.onboarding.OnBoardingCallbacks;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.util.PreferenceUtils;
import com.weltaza.astrq.util.Utils2;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BaseActivity;
import unnamed.ConfirmDialog;
import unnamed.DialogListener;
import unnamed.AppDialogFragment;
import unnamed.Logger;
import unnamed.OnBoardingPagerAdapter;
import unnamed.StartupJob;
import unnamed.UsageAccessListener;
import unnamed.UsagePermissionDialog;

public class OnBoardingActivity extends BaseActivity implements DialogListener,
		OnBoardingCallbacks {

	private static final String PERMISSION_HELPER_PARCEL = "permission.helper.parcel";
	private static final String ON_BOARDING_STEPS = "on.boarding.steps";
	private static final String TAG = "OnBoardingActivity";
	/**
	 * Ordered step tags shown by the pager; null until buildSteps or restoreState fills it, then
	 * kept so a recreated activity does not compute a different list.
	 */
	private ArrayList<String> steps;
	private OnBoardingPagerAdapter pagerAdapter;
	private ViewPager viewPager;

	private FrameLayout progressContainer;

	private PermissionHelper permissionHelper;

	/**
	 * Follow-up chosen by the last permission result. It is only cleared by a dialog button, so
	 * onResume posts it again on each resume until then.
	 */
	private Runnable pendingAction;
	private Handler uiHandler;
	/**
	 * Guards against submitting the startup job more than once; it is not saved in the bundle, so
	 * a recreated activity may submit again.
	 */
	private boolean jobStarted = false;

	private UsageAccessListener uapListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uapListener = new UsageAccessListener(getClass().getName(), this);

		// Must run before setupPager, because buildSteps reuses a restored list instead of
		// recomputing it.
		restoreState(savedInstanceState);
		setContentView(R.layout.activity_on_boarding);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		AstroPreferences.resetAll();

		progressContainer = (FrameLayout) findViewById(R.id.progress_loading_container);

		viewPager = (ViewPager) findViewById(R.id.view_pager_on_boarding);

		uapListener.startListening();
		Logger.debug(TAG, "Starting UAPListener!");

		Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_START);
		setVisibility(progressContainer, View.GONE);
		setVisibility(viewPager, View.VISIBLE);

		setupPager();
		// With no step to show, on-boarding completes at once.
		if (pagerAdapter.getCount() == 0) {
			onNextClicked2();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		c.rS().rT().rN();
		// When usage access is no longer needed but the pager still sits on a permission page, it
		// advances as if Next had been pressed.
		if (shouldShowPermissionPrompt()) {
			onNextClicked2();
		}

		if (pendingAction != null) {
			// onPause removes every posted callback, so this only runs while the activity is
			// resumed.
			getUiHandler().post(pendingAction);
		}

		// Called on every resume so the job is submitted as soon as no runtime permission is
		// missing.
		scheduleStartupJob();
	}

	@Override
	protected void onPause() {
		// Cancels pendingAction posts and any delayed visibility change still queued.
		getUiHandler().removeCallbacksAndMessages(null);

		// The listener stops here only when the activity is finishing, so it keeps running through
		// backgrounding; otherwise it stops in onDestroy.
		if (isFinishing() && uapListener != null) {
			Logger.debug(TAG, "Stopping UAPListener!");
			uapListener.stopListening();
			uapListener = null;
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (uapListener != null) {
			Logger.debug(TAG, "Stopping UAPListener!");
			uapListener.stopListening();
			uapListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		final int currentItem = viewPager.getCurrentItem();
		// Back steps to the previous page; only on the first page does it leave the activity.
		if (currentItem > 0) {
			viewPager.setCurrentItem(currentItem - 1, true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		out.putStringArrayList(ON_BOARDING_STEPS, steps);

		if (permissionHelper != null) {
			out.putParcelable(PERMISSION_HELPER_PARCEL, permissionHelper);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(
			final int permissionsRequestCode,
			final String[] permissions, final int[] grantResults) {

		super.onRequestPermissionsResult(permissionsRequestCode, permissions,
				grantResults);

		// When the helper's result carries flag 1, the granted path logs, tries the startup job
		// and queues the usage-access dialog; otherwise the same permission request is queued
		// again. Both are deferred to onResume rather than run from this callback.
		final int perm = getPermissionHelper().handleRequestResult(permissionsRequestCode, permissions,
				grantResults);

		if (PermissionUtil.hasFlag(perm, 1)) {

			logEvent(AnalyticsEvent.EVENT_ON_BOARDING_GRANTED_PERMISSIONS);
			scheduleStartupJob();

			pendingAction = new Runnable() {

				@Override
				public void run() {
					showUapPermission();
				}
			};

		} else {
			pendingAction = new Runnable() {

				@Override
				public void run() {
					requestPermissions(PermissionUtil.REQUIRED_PERMISSIONS);
				}
			};
		}
	}

	@Override
	public void onNextClicked2() {
		// Worked example with 2 steps: from page 0, 0+1 < 2 moves to page 1; from page 1, 2 < 2
		// fails and on-boarding finishes. With 0 steps, called from onCreate, it finishes at once.
		if (viewPager.getCurrentItem() + 1 < pagerAdapter.getCount()) {
			Logger.debug(TAG, "--> onNextClicked() moving to next page");
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		} else {
			logEvent(AnalyticsEvent.EVENT_ON_BOARDING_DONE_CLICKED);

			Logger.debug(TAG, "--> onNextClicked() moving to MainActivity");
			disableUsageAccessPage();
			finishOnBoarding();
		}
		Logger.debug(TAG, "<-- onNextClicked()");
	}

	private void finishOnBoarding() {
		// Posted through the UI handler with a 1000 ms delay, so the loading view does not flash
		// for a quick hand-off.
		setVisibilityDelayed(progressContainer, View.VISIBLE, 1000);

		SharedPreferences prefs = PreferenceUtils.getPreferences(ASTRO.getInstance());

		// The completion flag is written first and then passed to persist before MainActivity2
		// starts.
		prefs.edit().putBoolean("preference.on.boarding.complete", true)
				.apply();

		PreferenceUtils.persist(prefs);

		Utils2.saveUris(Utils2.getStorageUris());
		startActivity(new Intent(this, MainActivity2.class));
		finish();
	}

	@Override
	public void showUapPermission() {
		final FragmentManager fm = getSupportFragmentManager();
		// Reuses a dialog already registered under the tag, so a recreated activity does not add a
		// second one; the listener is set again because this activity is a new instance.
		Fragment dialogFragment = fm.findFragmentByTag("UapPermission");

		if (dialogFragment == null) {
			dialogFragment = UsagePermissionDialog.newInstance(true);
		}

		try {
			((AppDialogFragment) dialogFragment).setDialogListener(this);
		} catch (final ClassCastException e) {
			Logger.warn(TAG, e.getMessage());

			// The dialog may be nested inside the fragment found under the same tag
			dialogFragment = dialogFragment.getChildFragmentManager()
					.findFragmentByTag("UapPermission");

			((AppDialogFragment) dialogFragment).setDialogListener(this);
		}

		// Shows only when not yet added or hidden; an IllegalStateException from show, for example
		// after instance state was saved, is logged instead of crashing.
		if (dialogFragment.isHidden() || !dialogFragment.isAdded()) {
			try {
				((AppDialogFragment) dialogFragment).show(fm,
						"UapPermission");
			} catch (final IllegalStateException e) {
				Logger.error(TAG, e.getMessage(), e);
			}
		}

	}

	@Override
	public void requestPermissions(final String[] permissions) {
		getPermissionHelper().request(permissions);
	}

	@Override
	public void onDialogResult(final String fragmentId, ConfirmDialog.ButtonType buttonType) {
		// Both buttons clear pendingAction so onResume stops reopening the dialog. Negative also
		// advances past the current page, while Positive leaves the page as it is. Any other
		// button type does nothing.
		switch (buttonType) {
		case Positive:
			logEvent(AnalyticsEvent.EVENT_ON_BOARDING_UAP_DIALOG_CONTINUE);
			Analytics.getInstance().logEventFrom(AnalyticsEvent.EVENT_UAP_DIALOG_CONTINUE,
					Analytics.Source.ONBOARDING);
			pendingAction = null;
			break;

		case Negative:
			onNextClicked2();
			logEvent(AnalyticsEvent.EVENT_ON_BOARDING_UAP_DIALOG_CANCEL);
			Analytics.getInstance().logEventFrom(AnalyticsEvent.EVENT_UAP_DIALOG_CANCEL,
					Analytics.Source.ONBOARDING);
			pendingAction = null;
			break;
		default:
			break;
		}
	}

	private void setupPager() {
		if (pagerAdapter == null) {
			pagerAdapter = new OnBoardingPagerAdapter(getSupportFragmentManager(),
					buildSteps());
			viewPager.setAdapter(pagerAdapter);
		}
	}

	private List<String> buildSteps() {

		if (steps == null) {

			steps = new ArrayList<String>();

			// Despite its name, hasRuntimePermissions is true when permissions are still needed.
			final boolean hasRuntimePermissions = PermissionUtil
					.needsPermissions(this),
					usage = Utils2.needsUsageAccess(this);

			// Worked cases: permissions and usage needed gives [OBRuntimePermissions,
			// OBAllSetFragment]; only usage gives [OBUAPFragment, OBAllSetFragment]; only
			// permissions gives [OBRuntimePermissions]; neither gives an empty list, which ends
			// on-boarding in onCreate.
			if (hasRuntimePermissions) {
				steps.add("OBRuntimePermissions");
			}

			if (usage && !hasRuntimePermissions) {
				steps.add("OBUAPFragment");
			}

			if (usage) {
				steps.add("OBAllSetFragment");
			}
		}

		return steps;
	}

	private void setVisibility(View view, int visibility) {
		setVisibilityDelayed(view, visibility, 0L);
	}

	private void setVisibilityDelayed(final View view,
			final int visibility,
			long delay) {
		if (view == null) {
			return;
		}

		// A zero delay applies at once on the calling thread; any other delay posts through the UI
		// handler, so onPause can cancel it.
		if (delay == 0L) {

			view.setVisibility(visibility);

		} else {

			getUiHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					view.setVisibility(visibility);
				}
			}, delay);

		}
	}

	private void disableUsageAccessPage() {
		if (pagerAdapter != null) {
			final String currentPageTag = pagerAdapter.getStepTag(viewPager
					.getCurrentItem());
			// Looks up the fragment of the current page by its step tag and, when one is found,
			// switches it inactive before leaving.
			final OBUsageAccessPermissionFragment fragment = (OBUsageAccessPermissionFragment) getSupportFragmentManager()
					.findFragmentByTag(currentPageTag);
			if (fragment != null) {
				fragment.setActive(false);
			}
		}
	}

	private PermissionHelper getPermissionHelper() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper(this);
			// Rationale display is switched off once, when the helper is first created.
			permissionHelper.setShowRationale(false);
		}

		return permissionHelper;
	}

	private boolean shouldShowPermissionPrompt() {
		if (pagerAdapter != null) {
			final String currentPageTag = pagerAdapter
					.getStepTag(viewPager.getCurrentItem());

			// True only when usage access is no longer needed and the current step is one of the
			// two permission pages.
			if (!Utils2
					.needsUsageAccess(this)
					&& (currentPageTag.equals("OBRuntimePermissions")
					|| currentPageTag.equals("OBUAPFragment"))) {
				return true;
			}
		}

		return false;
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey(PERMISSION_HELPER_PARCEL)) {
				permissionHelper = savedInstanceState
						.getParcelable(PERMISSION_HELPER_PARCEL);
				// A helper read back from a parcel is bound to this new activity instance with
				// attach.
				permissionHelper.attach(this);
			}

			if (savedInstanceState.containsKey(ON_BOARDING_STEPS)) {
				steps = savedInstanceState.getStringArrayList(ON_BOARDING_STEPS);
			}
		}
	}

	private Handler getUiHandler() {
		if (uiHandler == null) {
			// Uses the main looper, so every posted Runnable and visibility change runs on the UI
			// thread.
			uiHandler = new Handler(getMainLooper());
		}
		return uiHandler;
	}

	private void scheduleStartupJob() {
		if (!jobStarted && !PermissionUtil.needsPermissions(this)) {
			jobStarted = true;
			JobSender.sendSubmit(ASTRO.getInstance().getApplicationContext(), StartupJob.createArgs(),
					null);
		}
	}

	@Override
	public void logEvent(final AnalyticsEvent event) {
		Analytics.getInstance().logEvent(event);
	}

}
