package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.weltaza.astrq.ASTRO;

/**
 * The app's analytics: one Firebase platform behind it. Before initialize it logs without user
 * properties and reads remote config without its defaults.
 */
public final class Analytics {
    public enum Provider {
        Firebase
    }

    public enum PlatformType {
        Firebase
    }

    public enum Source {
        ONBOARDING, APP_MANAGER
    }

    private static Analytics instance;
    private final FirebaseAnalyticsPlatform firebase = new FirebaseAnalyticsPlatform();
    private boolean appOpenLogged;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
            instance.firebase.initializeSilently(ASTRO.getInstance());
        }
        return instance;
    }

    public boolean isInitialized() {
        return firebase.initialized;
    }

    /** The listener is told when the remote config sync that initialize starts has ended. */
    public void initialize(Context context, String guid, int consentCode, StatusRecord consentState,
                           AnalyticsBase.Listener listener) {
        firebase.listeners.add(listener);
        firebase.initialize(context, guid, consentCode, consentState);
    }

    public void removeListener(AnalyticsBase.Listener listener) {
        firebase.listeners.remove(listener);
    }

    public int getConfigInt(Provider provider, String key) {
        return (int) firebase.getRemoteLong(key);
    }

    /** A key without a value reads as false, remote config's own default. */
    public boolean getConfig(Provider provider, String key, boolean defaultValue) {
        return firebase.getRemoteBoolean(key);
    }

    public void setUserProperty(Provider provider, String property, String value) {
        firebase.setUserProperty(property, value);
    }

    public void logEvent(AnalyticsEvent event) {
        firebase.logEvent(event, null);
    }

    public void logEvent(AnalyticsEvent event, Bundle params) {
        firebase.logEvent(event, params);
    }

    public void trackEvent(AnalyticsEvent event, String label) {
        Bundle params = new Bundle();
        params.putString("label", label);
        firebase.logEvent(event, params);
    }

    public void logEventFrom(AnalyticsEvent event, Source source) {
        Bundle params = new Bundle();
        params.putString("source", source.name());
        firebase.logEvent(event, params);
    }

    public void logTimedEvent(AnalyticsEvent event, long millis) {
        Bundle params = new Bundle();
        params.putLong("value", millis);
        firebase.logEvent(event, params);
    }

    /** Start-up counts as the app being opened, once per process. */
    public void logStartup(Context context) {
        if (!appOpenLogged) {
            logAppOpen(context);
        }
    }

    public void logAppOpen(Context context) {
        logEvent(AnalyticsEvent.EVENT_APP_OPEN);
        appOpenLogged = true;
    }

    public boolean wasAppOpenLogged() {
        return appOpenLogged;
    }
}
