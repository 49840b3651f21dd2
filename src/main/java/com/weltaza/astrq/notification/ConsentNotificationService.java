/*
 * Pre-Lollipop counterpart of ConsentNotificationJob, started by the repeating alarm. It gathers
 * the guid, the consent StatusRecord and the version from Analytics callbacks, and builds a
 * ConsentNotificationHelper once readyState reports all three received. After
 * onVariableSyncCompleted it runs the show and disable steps and stops itself.
 */
package com.weltaza.astrq.notification;

import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.jobs.EngineConnectedService;

import java.util.Map;

import unnamed.Analytics;
import unnamed.AnalyticsBase;
import unnamed.Logger;
import unnamed.StatusRecord;

public class ConsentNotificationService extends EngineConnectedService
                                        implements AnalyticsBase.Listener {

    private ConsentNotificationHelper consentHelper;

    private int consentVersion;

    private String guid;
    private StatusRecord consentConfig;
    private ConsentReadyState readyState = new ConsentReadyState();

    @Override
    public void onDestroy() {
        // Detaches the listener so callbacks stop once the service is destroyed.
        Analytics.getInstance().removeListener(this);
        super.onDestroy();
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
        Logger.info("ConsentNotifService", "<--> onConnectedToEngine()");
        c.rS().rT().rQ();
        c.rS().rT().rP();
        c.rS().rT().rM();
    }

    @Override
    public void onConfigReceived(StatusRecord data) {
        consentConfig = data;
        readyState.markConsentStateLoaded();
        maybeStartConsent();
    }

    @Override public void onMapReceived(Map values) {
        // unused
    }

    @Override public void onCountReceived(int count) {
        consentVersion = count;
        readyState.markConsentCodeLoaded();
        maybeStartConsent();
    }

    @Override
    public void onVariableSyncCompleted(AnalyticsBase provider) {
        // Removed before the helper steps, so no further callback starts the setup again.
        Analytics.getInstance().removeListener(this);

        consentHelper.showNotificationIfNecessary();
        consentHelper.disableConsentNotification();

        // finishService comes last, after both helper steps have run.
        finishService();
    }

    private void maybeStartConsent() {
        // Every callback after readiness creates a new helper and restarts the remote setup.
        if (readyState.isReady()) {
            consentHelper = new ConsentNotificationHelper(getApplicationContext(), guid,
                                                          consentConfig, consentVersion);
            consentHelper.initRemoteConfiguration(this);
        }
    }

    @Override
    public void onFlagResult(boolean override) {
        // unused
    }
}
