/*
 * Routes app start to consent, on-boarding or the main screen once several asynchronous results
 * have all arrived. Callbacks from ServiceListener and ConsentServiceListener record the guid,
 * consent code, consent state and migrated preferences in LauncherState. Each callback then calls
 * routeWhenReady, which either routes once or, while not ready, starts analytics when its inputs
 * are present. Analytics later calls onVariableSyncCompleted, which marks the engine ready and
 * runs a storage job before trying to route again.
 */
package com.weltaza.astrq.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.analytics.firebase.fcm.FcmBroadcaster;
import com.weltaza.astrq.jobs.JobBase;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.preference.OpenTimestampTracker;
import com.weltaza.astrq.util.PreferenceUtils;
import com.weltaza.astrq.util.Utils2;

import java.util.Map;

import unnamed.AnalyticsBase;
import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.StorageInfoJob;
import unnamed.Logger;
import unnamed.BaseActivity;
import unnamed.ServiceReadiness;
import unnamed.ConsentServiceListener;
import unnamed.ServiceListener;
import unnamed.GuidStore;
import unnamed.StatusRecord;

public class LauncherActivity extends BaseActivity implements AnalyticsBase.Listener,
    ConsentServiceListener.CodeCallback, ServiceListener.Callback {

  private ServiceListener tbirdListener;

  /**
   * 0 means unset. onVariableSyncCompleted logs the gap only when both are set, e.g. 1200 and 1950 give 750
   * ms.
   */
  private long startTime = 0;
  private long endTime = 0;

  /**
   * Stays -1 until onConsentCodeChanged delivers the code. Analytics is not started before that.
   */
  private int consentVariant = -1;
  /**
   * Stays "N/A" until a guid update arrives. onSearchStateChanged can also mark the guid as set
   * without changing this value.
   */
  private String guid = "N/A";

  private StatusRecord consentState;
  private LauncherState launchState;
  /**
   * Prevents routing twice, since several callbacks and the storage job can each reach
   * routeWhenReady after readiness.
   */
  private boolean routed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tbirdListener = new ServiceListener(this);
    setContentView(R.layout.activity_launcher);
    // Incremented on every creation of this activity.
    OpenTimestampTracker.getInstance().increment();
    launchState = new LauncherState();
  }

  @Override
  protected void onResume() {
    c.rS().rT().a(tbirdListener);
    super.onResume();
    // startTime restarts on every resume, so the logged gap measures from the latest resume.
    startTime = System.currentTimeMillis();

    c.rS().rT().rN();
  }

  @Override
  protected void onPause() {
    c.rS().rT().b(tbirdListener);
    super.onPause();
  }

  private void routeWhenReady() {
    if (routed) {
      return;
    }
    if (launchState.isReady()) {
      routed = true;
      int launchMode = PreferenceUtils.getLaunchMode(this);
      SharedPreferences prefs = getPrefs("firststart", Context.MODE_PRIVATE);
      boolean onBoardingComplete = prefs
          .getBoolean("preference.on.boarding.complete", false);
      boolean consentGiven = prefs.getBoolean("preference.consent.given", false);
      // Consent comes first only when neither flag is set. With consent given but on-boarding
      // pending, or with launch mode 0 or 1, on-boarding is shown instead. For example, finished
      // on-boarding with mode 2 reaches the main branch.
      if (!onBoardingComplete && !consentGiven) {
        launchConsent();
      } else if (!onBoardingComplete || launchMode == 0 || launchMode == 1) {
        // show on-boarding activity
        Intent onBoarding = new Intent(this, OnBoardingActivity.class);
        startActivity(onBoarding);
      } else {
        Intent intent = getIntent();
        // If the main screen is already running and this is not a view-file intent, nothing is
        // started. An intent aimed at MainActivity2 is instead saved as a URI string with commit,
        // which writes synchronously.
        if (ASTRO.isMainActivityRunning() && !Utils2.isViewFileIntent(intent)) {
          if (intent.getComponent().getClassName()
              .equals(MainActivity2.class.getName())) {
            getPrefs("firststart", Context.MODE_PRIVATE).newEditor()
                .putString("preference.main.intent", intent.toUri(Intent.URI_INTENT_SCHEME))
                .commit();
          }
        } else {
          // The incoming intent itself is reused, keeping its extras and data, and redirected to
          // MainActivity2.
          intent.setClass(this, MainActivity2.class);
          startActivity(intent);
        }

        // broadcast notification event if need
        if (intent.getExtras() != null) {
          if (intent.getExtras().containsKey("push_notification")) {
            final Bundle extras = intent.getExtras();
            final Intent broadcastIntent = new Intent();
            broadcastIntent.putExtras(extras);
            // The broadcast carries the launch extras and runs 500 ms later on the current
            // thread's looper, after the finish call below. It still uses this activity as its
            // context.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                Logger.debug("LauncherActivity", "<--> BROADCASTING");
                FcmBroadcaster.broadcast(LauncherActivity.this, broadcastIntent);
              }
            }, 500);
          }
        }
      }

      // Finishing happens on every route; launchConsent has already called finish itself.
      finish();
    } else {
      // Before routing is possible, analytics is started once consent state, consent code and guid
      // have all arrived and a consent state exists. onVariableSyncCompleted then marks the engine ready and
      // routes again.
      if (!Analytics.getInstance().isInitialized()) {
        if (launchState.isConsentStateLoaded()) {
          if (launchState.isConsentCodeLoaded()) {
            if (launchState.isGuidSet()) {
              if (consentState != null) {
                Analytics.getInstance().initialize(this, guid, consentVariant, consentState, this);
              }
            }
          }
        }
      }
    }
  }

  private void launchConsent() {
    Intent intent = new Intent(this, ConsentActivity.class);
    int consentVariant = Analytics.getInstance()
        .getConfigInt(Analytics.Provider.Firebase, "gdpr_consent_version");
    intent.putExtra("extra.consent.variant", consentVariant);
    startActivity(intent);
    finish();
  }

  @Override
  public void onSearchStateChanged(boolean searching) {
    // Requests go out only for pieces not yet loaded, so repeated callbacks skip them.
    if (!launchState.isConsentStateLoaded()) {
      c.rS().rT().rP();
    }
    if (!launchState.isConsentCodeLoaded()) {
      c.rS().rT().rQ();
    }
    // endTime is overwritten on each call, so onVariableSyncCompleted uses the latest value set
    // before it runs.
    endTime = System.currentTimeMillis();
    Logger.info("LauncherActivity", "<--> onResume(connected to Engine)");
    if (launchState.isEngineReady()) {
      routeWhenReady();
    } else {
      // If analytics was already initialized earlier, the engine counts as ready at once: app open
      // is logged only if not already logged, and the guid is marked set without a new value.
      if (!Analytics.getInstance().isInitialized()) {
        c.rS().rT().rM();
      } else {
        if (!Analytics.getInstance().wasAppOpenLogged()) {
          Analytics.getInstance().logAppOpen(this);
        }

        launchState.markEngineReady();
        launchState.markGuidSet();
      }
    }

    SharedPreferences prefs = getPrefs("firststart", Context.MODE_PRIVATE);
    // If the preferences already show migration done, routing is tried now. Otherwise rO is
    // called, and onStatusUpdated also marks migration.
    boolean isMigrated = prefs.getBoolean("preference_constants_migration_status", false);
    if (isMigrated) {
      launchState.markMigrated();
      routeWhenReady();
    } else {
      c.rS().rT().rO();
    }
  }

  @Override
  public void onPreferenceChanged(final String key, final String value) {
    if ("guid".equals(key)) {
      // The guid is saved before being marked set. routeWhenReady runs for every key, not only
      // "guid".
      GuidStore.save(this, value);
      guid = value;
      launchState.markGuidSet();
    }
    routeWhenReady();
  }

  @Override
  public void onStatusUpdated(final Map properties) {
    Logger.info("LauncherActivity", "<--> onResume(migrate context)");
    // Properties are migrated into preferences before migration is marked, so routing sees the
    // migrated values.
    AstroPreferences.migratePersistentValues(getBaseContext(), properties);
    launchState.markMigrated();
    routeWhenReady();
  }

  @Override
  public void onConsentCodeChanged(final int consentCode) {
    consentVariant = consentCode;
    launchState.markConsentCodeLoaded();
    routeWhenReady();
  }

  @Override
  public void onConsentChanged(final StatusRecord consentState) {
    this.consentState = consentState;
    launchState.markConsentStateLoaded();
    routeWhenReady();
  }

  /**
   * Called once analytics has been initialized.
   *
   * @param analyticsBase the analytics object.
   */
  @Override
  public void onVariableSyncCompleted(AnalyticsBase analyticsBase) {
    // Both timestamps are set only after a resume followed by onSearchStateChanged.
    if (startTime > 0 && endTime > 0) {
      Analytics.getInstance()
          .logTimedEvent(AnalyticsEvent.EVENT_TB_STARTUP_TIME, endTime - startTime);
    }
    Analytics.getInstance().logStartup(this);

    launchState.markEngineReady();

    StorageInfoJob.Args args = StorageInfoJob.createArgs(null);
    // Routing is retried whether the storage job finishes or fails, so the storage properties are
    // never a precondition for launch.
    new JobBase<StorageInfoJob.Result>(this, args) {
      @Override
      protected void onFinished(StorageInfoJob.Result result) {
        String storageDetails = Utils2.formatSize(result.getTotalSpace());
        String freeStorageDetails = Utils2.formatSize(result.getFreeSpace());

        Analytics.getInstance()
            .setUserProperty(Analytics.Provider.Firebase, "TotalStorage",
                storageDetails);
        Analytics.getInstance()
            .setUserProperty(Analytics.Provider.Firebase, "TotalFreeStorage",
                freeStorageDetails);
        routeWhenReady();
      }

      @Override
      protected boolean onError(Exception e) {
        routeWhenReady();
        return true;
      }
    }.start();
  }

  private final class LauncherState extends ServiceReadiness {

    private boolean engineReady = false;
    private boolean migrated = false;
    private boolean guidSet = false;

    public void markEngineReady() {
      engineReady = true;
    }

    public void markMigrated() {
      migrated = true;
    }

    public boolean isEngineReady() {
      return engineReady;
    }

    public boolean isGuidSet() {
      return guidSet;
    }

    public void markGuidSet() {
      this.guidSet = true;
    }

    @Override
    public boolean isReady() {
      // All three local flags must be true in addition to the base class check. Migration can be
      // marked from preferences or from onStatusUpdated.
      return super.isReady() && engineReady && migrated && guidSet;
    }
  }
}
