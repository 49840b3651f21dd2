/*
 * Sends analytics events and user properties to Firebase Analytics and reads values from Firebase
 * Remote Config. initialize runs once per instance. It sets the user ID to the device ID, records
 * a fixed set of device and consent properties, loads default remote values from an XML resource
 * and starts a fetch. The remote getters read through remoteConfig, and logEvent and
 * setUserProperty through analytics, so initialize or initializeSilently must run first. When the
 * build check for "playProduction" passes, each user property is also mirrored into private shared
 * preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.util.Utils2;

public class FirebaseAnalyticsPlatform extends AnalyticsBase {
    private SharedPreferences preferences;
    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;
    private static final String TAG = "FirebaseMobilePlatform";

    public void initialize(Context context, String deviceId, int mcc, StatusRecord astroStatus) {
        if (!initialized) {
            super.initBase(context);
            // preferences must be set before the setUserProperty calls below, which may write into
            // it.
            preferences = context.getSharedPreferences("FirebaseMobilePlatform", Context.MODE_PRIVATE);
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setUserId(deviceId);

            //Initialize UserProperties
            setUserProperty("FirstTimeUser", String.valueOf(AppUtils.isFirstInstall(context)));
            setUserProperty("DeviceModel", Build.MODEL);
            setUserProperty("OSVersion", Build.VERSION.RELEASE);
            setUserProperty("DeviceScreenDimensions", Utils2.getScreenSizeInches(context));
            setUserProperty("DeviceType", Utils2.getDeviceType(context));
            setUserProperty("UAPEnabled", String.valueOf(!UsageChecker.isUapDisabled(context)));
            // The storage, location and opt-out properties start as false here.
            setUserProperty("HasSDCard", String.valueOf(false));
            setUserProperty("HasCloudLocation", String.valueOf(false));
            setUserProperty("HasNetworkLocation", String.valueOf(false));
            setUserProperty("OptOutChecked", String.valueOf(false));
            setUserProperty("Mcc", String.valueOf(mcc));
            setUserProperty("AppConsent", String.valueOf(ReportingRules.isAppConsentGranted(astroStatus)));
            setUserProperty("IntelConsent", String.valueOf(ReportingRules.isIntelConsentGranted(astroStatus)));

            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Defaults apply until a fetch is activated, so the remote getters return values even
            // before any sync.
            remoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);
            fetchRemoteConfig();

            initialized = true;
        }
    }

    public void fetchRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        // Remote Config takes the cache expiration in seconds: 43200 is 12 hours between real
        // fetches, and developer mode uses 0 to fetch on every call.
        boolean developerMode = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        long remoteCacheExpiration = 43200L;

        if (developerMode) {
            remoteCacheExpiration = 0L;
        }

        remoteConfig.fetch(remoteCacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.i(TAG, "onComplete. isSuccessful: " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            // Activating makes the fetched values visible to getRemoteLong and
                            // getRemoteBoolean; remoteConfigSynced records that this happened.
                            remoteConfig.activateFetched();
                            remoteConfigSynced = true;
                        } else {
                            Logger.notice(TAG, "Unable to sync firebase remote configs");
                        }
                        // Called on both success and failure, so listeners learn that the fetch
                        // finished either way.
                        notifyRemoteConfigComplete();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only logs; the completion listener above also runs for failed tasks and
                        // sends the notification.
                        Logger.error(TAG, "onFailure. Exception: " + e.getMessage());
                    }
                });
    }

    private FirebaseRemoteConfigValue getRemoteValue(String name) {
        return remoteConfig.getValue(name);
    }

    public long getRemoteLong(String name) {
        return getRemoteValue(name).asLong();
    }

    public boolean getRemoteBoolean(String name) {
        return getRemoteValue(name).asBoolean();
    }

    /**
     * Sets only the two Firebase handles. It sets no user ID, properties, defaults or preferences,
     * and does not mark the instance initialized, so a later initialize still does full setup.
     */
    public void initializeSilently(Context context) {
        if (!initialized) {
            analytics = FirebaseAnalytics.getInstance(context);
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }
    }

    public void logEvent(AnalyticsEvent event, Bundle params) {
        analytics.logEvent(event.getEventName(), params);
    }

    @Override
    public void setUserProperty(String property, String value) {
        analytics.setUserProperty(property, value);
        // Mirrors the property locally only when AppUtils.isTestBuild is true for
        // "playProduction".
        if (AppUtils.isTestBuild(ASTRO.getInstance().getBaseContext(), "playProduction")) {
            SharedPreferences.Editor e = preferences.edit();
            e.putString(property, value);
            e.apply();
        }
    }

    @Override
    public Analytics.PlatformType getAnalyticsType() {
        return Analytics.PlatformType.Firebase;
    }

}
