/*
 * Periodic job that collects the guid, the consent StatusRecord and the consent version through
 * Analytics listener callbacks. Each callback marks readyState and calls maybeStartConsent. Once
 * all three are in, the job builds a ConsentNotificationHelper and waits for
 * onVariableSyncCompleted. It then runs the show and disable steps and finishes.
 */
package com.weltaza.astrq.notification;

import android.app.job.JobParameters;

import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.jobs.EngineConnectedJob;

import java.util.Locale;
import java.util.Map;

import unnamed.Analytics;
import unnamed.AnalyticsBase;
import unnamed.Logger;
import unnamed.StatusRecord;

public class ConsentNotificationJob extends EngineConnectedJob
                                implements AnalyticsBase.Listener {

    private ConsentNotificationHelper consentHelper;

    private int consentVersion;

    private String guid;
    private StatusRecord consentConfig;
    private ConsentReadyState readyState = new ConsentReadyState();

    @Override
    public boolean onStopJob(final JobParameters job) {
        // Detaches the listener so no callback reaches the job after the system stops it.
        Analytics.getInstance().removeListener(this);
        return super.onStopJob(job);
    }

    @Override public void onValueReceived(String key, String value) {
        if (key.equals("guid")) {
            guid = value;
            readyState.markGuidReceived();
            maybeStartConsent();
        }
    }

    @Override
    public void onSyncDone(boolean success) {
        Logger.info("ConsentNotificationJob",
                String.format(Locale.CANADA, "<--> onConnectedToEngine(connected: %b)", success));

        if (success) {
            c.rS().rT().rQ();
            c.rS().rT().rP();
            c.rS().rT().rM();
        } else {
            // Ask for a retry; the job also runs periodically, see ConsentNotificationReceiver
            jobFinished(jobParameters, true);
        }
    }

    @Override
    public void onConfigReceived(StatusRecord data) {
        consentConfig = data;
        readyState.markConsentStateLoaded();
        maybeStartConsent();
    }

    @Override public void onCountReceived(int count) {
        consentVersion = count;
        readyState.markConsentCodeLoaded();
        maybeStartConsent();
    }

    @Override
    public void onFlagResult(boolean override) {
        // unused
    }

    @Override public void onMapReceived(Map values) {
        // unused
    }

    @Override
    public void onVariableSyncCompleted(AnalyticsBase provider) {
        Logger.info("ConsentNotificationJob", "<--> onVariableSyncCompleted()");

        // The listener is removed first, so later callbacks cannot rebuild the helper after the
        // job finishes.
        Analytics.getInstance().removeListener(this);

        // The show step runs first; the disable step then cancels the periodic schedule only when
        // ReportingRules refuse the config and version.
        consentHelper.showNotificationIfNecessary();
        consentHelper.disableConsentNotification();

        jobRunning = false;
        finishJob();
    }

    private void maybeStartConsent() {
        // Each callback after readiness builds a fresh helper, so a repeated callback starts the
        // remote setup again.
        if (readyState.isReady()) {
            if (consentConfig != null) {
                consentHelper = new ConsentNotificationHelper(getApplicationContext(), guid,
                                                              consentConfig, consentVersion);
                consentHelper.initRemoteConfiguration(this);
            } else {
                // A null config ends this run with a reschedule request instead of building a
                // helper.
                jobFinished(jobParameters, true);
            }
        }
    }
}
