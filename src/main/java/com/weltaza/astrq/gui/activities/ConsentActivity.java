/*
 * Picks one of several consent screens from intent extras and remote config, then waits for the
 * consent state to arrive through ConsentServiceListener before showing the chosen fragment. The
 * fragment reports choices through setNavVisible and setBackVisible, which write into the shared
 * StatusRecord. onContinueClicked confirms that record, passes it to the listener, sets analytics
 * user properties, marks consent as given in preferences and moves to the next screen.
 * consentState stays null until onConsentChanged runs, so the callbacks that touch it rely on the
 * fragment already being shown.
 */
package com.weltaza.astrq.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.ConsentFragment;
import unnamed.ExistingUserConsentFragment;
import unnamed.AlternateConsentFragment;
import unnamed.PagedConsentFragment;
import unnamed.NavigationCallbacks;
import unnamed.BaseActivity;
import unnamed.ConsentServiceListener;
import unnamed.StatusRecord;
import unnamed.ReportingRules;

public class ConsentActivity extends BaseActivity implements NavigationCallbacks,
    ConsentServiceListener.Callback {

  private Fragment consentFragment;
  private StatusRecord consentState;
  private ConsentServiceListener consentListener;
  private boolean isNewUser = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_consent);

    // Without extras the variant stays 1. With extras but no variant key it becomes -1 and falls
    // to the default branch, so both cases end up with ConsentFragment.newInstance(false, true).
    int variant = 1;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      variant = extras.getInt("extra.consent.variant", -1);
      isNewUser = extras.getBoolean("is.new.user", true);
    }

    if (isNewUser) {
      switch (variant) {
        case 1:
          consentFragment = ConsentFragment.newInstance(false, true);
          break;
        case 2:
          consentFragment = PagedConsentFragment.newInstance();
          break;
        case 3:
          consentFragment = AlternateConsentFragment.newInstance();
          break;
        default:
          consentFragment = ConsentFragment.newInstance(false, true);
          break;
      }
    } else {
      // Existing users get ExistingUserConsentFragment for every config value except 2; for
      // example, 0 or 3 both choose it, while 2 selects ConsentFragment.newInstance(true, false).
      int gdprConsentExistingUserVersion = Analytics.getInstance().getConfigInt(
          Analytics.Provider.Firebase, "gdpr_consent_existing_user_version");
      if (gdprConsentExistingUserVersion != 2) {
        consentFragment = ExistingUserConsentFragment.newInstance();
      } else {
        consentFragment = ConsentFragment.newInstance(true, false);
      }
    }

    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_CONSENT_START);
    Analytics.getInstance().logEvent(isNewUser ? AnalyticsEvent.EVENT_ON_BOARDING_STARTED_NEW_USER
        : AnalyticsEvent.EVENT_ON_BOARDING_STARTED_EXISTING_USER);

    // The fragment is built above but not added. showConsentFragment adds it once onConsentChanged
    // delivers a state.
    consentListener = new ConsentServiceListener(this);
  }

  @Override
  protected void onResume() {
    // The same listener is passed to b in onPause, pairing the two calls around the resumed
    // period.
    c.rS().rT().a(consentListener);
    super.onResume();
    c.rS().rT().rP();
  }

  @Override
  protected void onPause() {
    c.rS().rT().b(consentListener);
    super.onPause();
  }

  @Override
  public void onBackPressed() {

    // Only the paged fragment can take the back press. If its handleBackPressed returns false, or
    // any other fragment is shown, the activity handles back normally.
    if (!(consentFragment instanceof PagedConsentFragment)
        || !((PagedConsentFragment) consentFragment).handleBackPressed()) {
      super.onBackPressed();
    }

  }

  @Override
  public void setNavVisible(boolean visible) {
    // True stores 2 and false stores 1. onContinueClicked treats 2 as granted when deciding which
    // events to log.
    consentState.setAppConsent(visible ? 2 : 1);
  }

  @Override
  public void setBackVisible(boolean visible) {
    consentState.setIntelConsent(visible ? 2 : 1);
  }

  @Override
  public void onContinueClicked() {
    // Events fire only for a value of 2, so an unset or declined value logs nothing.
    if(consentState.getAppConsent() == 2){
      Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_APP_CONSENT);
    }

    if(consentState.getIntelConsent() == 2){
      Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_INTEL_CONSENT);
    }

    // Confirmed is set before the record goes to the listener, so the update carries it.
    consentState.setConfirmed(true);
    consentListener.updateConsent(consentState);

    Analytics.getInstance().setUserProperty(Analytics.Provider.Firebase, "AppConsent",
        String.valueOf(ReportingRules.isAppConsentGranted(consentState)));
    Analytics.getInstance().setUserProperty(Analytics.Provider.Firebase, "IntelConsent",
        String.valueOf(ReportingRules.isIntelConsentGranted(consentState)));

    // LauncherActivity reads this flag: once it is set, a launch with on-boarding still pending
    // goes to on-boarding instead of back to consent.
    getPrefs("firststart", Context.MODE_PRIVATE).newEditor()
        .putBoolean("preference.consent.given", true).apply();

    Intent myIntent = new Intent();
    if (isNewUser) {
      myIntent.setClass(this, OnBoardingActivity.class);
    } else {
      myIntent.setClass(this, MainActivity2.class);
    }
    startActivity(myIntent);
    // Finishing takes this screen off the back stack, so pressing back on the next screen does not
    // return here.
    finish();
  }

  @Override
  public void onCloseClicked() {

  }

  @Override
  public StatusRecord getToolbar() {
    return consentState;
  }

  @Override
  public void onConsentChanged(StatusRecord consentState) {
    this.consentState = consentState;
    showConsentFragment();
  }

  private void showConsentFragment() {
    // Runs on every consent update and replaces the container with the same fragment instance each
    // time.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, consentFragment)
        .commit();
  }
}
