/*
 * Gates the caller on usage access: whenever Utils2 reports that access is no longer needed,
 * checked on every resume, it finishes with RESULT_OK. While access is still needed it starts a
 * UsageAccessListener and logs the permission prompt to analytics. Dialog results log continue or
 * cancel events, and onNextClicked2 also ends with RESULT_OK.
 */
package com.weltaza.astrq.gui.activities;

import android.os.Bundle;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.onboarding.OnBoardingCallbacks;
import com.weltaza.astrq.util.Utils2;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.ConfirmDialog;
import unnamed.DialogListener;
import unnamed.Logger;
import unnamed.BaseActivity;
import unnamed.UsageAccessListener;

public class GatedUsageAccessPermissionActivity extends BaseActivity implements
    DialogListener, OnBoardingCallbacks {
  private UsageAccessListener uapListener;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The listener receives this class name and this activity. It is started in onResume and
    // stopped in onPause or onDestroy.
    uapListener = new UsageAccessListener(getClass().getName(), this);
    setContentView(R.layout.activity_gated_uap);
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Because this check runs on every resume, coming back with access granted finishes with
    // RESULT_OK at once.
    if (!Utils2.needsUsageAccess(this)) {
      setResult(RESULT_OK);
      finish();
    } else {
      // Each resume that still needs access starts listening again and logs both events again.
      uapListener.startListening();
      Logger.debug("GatedUAPActivity", "Starting UAPListener!");
      logEvent(AnalyticsEvent.EVENT_APP_MANAGER_UAP);
      Analytics.getInstance().logEventFrom(AnalyticsEvent.EVENT_UAP, Analytics.Source.APP_MANAGER);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // When finishing, the listener stops at pause. Otherwise it keeps running while paused, for
    // example while the user is in system settings, and onDestroy stops it if the activity is
    // destroyed without finishing.
    if (isFinishing() && uapListener != null) {
      Logger.debug("GatedUAPActivity", "Stopping UAPListener!");
      uapListener.stopListening();
    }

  }

  @Override
  protected void onDestroy() {
    if (!isFinishing() && uapListener != null) {
      Logger.debug("GatedUAPActivity", "Stopping UAPListener!");
      uapListener.stopListening();
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    setResult(RESULT_CANCELED);
  }


  @Override
  public void onDialogResult(String tag, ConfirmDialog.ButtonType type) {
    // The tag is ignored and only the button type picks the events. Each case logs the app manager
    // event plus the general event with the APP_MANAGER source.
    switch (type) {
      case Positive:
        logEvent(AnalyticsEvent.EVENT_APP_MANAGER_UAP_DIALOG_CONTINUE);
        Analytics.getInstance().logEventFrom(AnalyticsEvent.EVENT_UAP_DIALOG_CONTINUE,
            Analytics.Source.APP_MANAGER);
        break;
      case Negative:
        logEvent(AnalyticsEvent.EVENT_APP_MANAGER_UAP_DIALOG_CANCEL);
        Analytics.getInstance().logEventFrom(AnalyticsEvent.EVENT_UAP_DIALOG_CANCEL,
            Analytics.Source.APP_MANAGER);
        break;
      default:
        break;
    }
  }

  @Override
  public void showUapPermission() {

  }

  @Override
  public void onNextClicked2() {
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Logs the given analytics event.
   *
   * @param analyticsEvent event to be logged
   */
  @Override
  public void logEvent(AnalyticsEvent analyticsEvent) {
    Analytics.getInstance().logEvent(analyticsEvent);
  }

  @Override
  public void requestPermissions(String[] perms) {

  }
}
