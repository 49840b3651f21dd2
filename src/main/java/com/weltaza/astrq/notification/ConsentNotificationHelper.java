/*
 * Drives the consent reminder for existing users. initRemoteConfiguration makes sure the Analytics
 * singleton is set up before the listener goes on. showNotificationIfNecessary posts the reminder
 * when remote config and ReportingRules allow it and the configured interval has passed, and
 * disableConsentNotification stops future scheduling once ReportingRules refuse. The last show
 * time and the stop flag live in the "firststart" preferences, which ConsentNotificationReceiver
 * also reads.
 */
package com.weltaza.astrq.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.activities.ConsentActivity;

import unnamed.Analytics;
import unnamed.AnalyticsBase;
import unnamed.FirebaseAnalyticsPlatform;
import unnamed.Logger;
import unnamed.ReportingRules;
import unnamed.StatusRecord;

public class ConsentNotificationHelper {

    private Context mContext;
    private StatusRecord consentConfig;
    private int consentVersion;
    private String guid;

    ConsentNotificationHelper(Context context, String guid, StatusRecord data, int version) {
        mContext = context;
        consentConfig = data;
        consentVersion = version;
        this.guid = guid;
    }

    /**
     * Either hands initialization to Analytics with the listener, or, when Analytics is already
     * initialized, calls the listener's onVariableSyncCompleted directly on this thread. Callers
     * must therefore be ready for that callback before this method returns.
     */
    public void initRemoteConfiguration(AnalyticsBase.Listener listener) {
        Logger.info("ConsentNotifHelper", "<--> initRemoteConfigurationManager()");

        if (!Analytics.getInstance().isInitialized()) {
            // Initialize the singleton
            Analytics.getInstance()
                    .initialize(mContext, guid, consentVersion, consentConfig, listener);
        } else {
            listener.onVariableSyncCompleted(new FirebaseAnalyticsPlatform());
        }
    }

    public void showNotificationIfNecessary() {
        Logger.info("ConsentNotifHelper", "<--> showNotificationIfNecessary()");

        if (isExistingUserEligible(consentConfig, consentVersion) && shouldShowNotification()) {
            SharedPreferences prefs =
                    mContext.getSharedPreferences("firststart", Context.MODE_PRIVATE);
            // The show time is saved before posting, so the interval check throttles the next run.
            prefs.edit()
                 .putLong("last_consent_notification_show_time", System.currentTimeMillis())
                 .apply();
            showNotification();
        }
    }

    public void disableConsentNotification() {
        // This is the opposite of the ReportingRules test in isExistingUserEligible, on the same
        // config and version, so a run that shows the reminder does not also disable it.
        if (!ReportingRules.isAllowedForCode(consentConfig, consentVersion)) {
            SharedPreferences prefs =
                    mContext.getSharedPreferences("firststart", Context.MODE_PRIVATE);
            // ConsentNotificationReceiver reads this flag after boot or an app update and skips
            // rescheduling while it is false.
            prefs.edit().putBoolean("should_display_consent_notification", false).apply();
            ConsentNotificationReceiver.cancelConsentNotification(mContext);
        }
    }

    private boolean shouldShowNotification() {
        int days = Analytics.getInstance()
                            .getConfigInt(Analytics.Provider.Firebase, "gdpr_consent_notification_interval");
        SharedPreferences prefs = mContext.getSharedPreferences("firststart", Context.MODE_PRIVATE);
        long previousTime = prefs.getLong("last_consent_notification_show_time", 0);
        // A stored time of 0 means never shown, so the reminder is due. Otherwise the interval is
        // in days: 7 gives 604800000 ms, computed as a long because of the L suffix.
        return (previousTime <= 0 || System.currentTimeMillis() - previousTime > days * 86400000L);
    }

    private void showNotification() {
        String title = mContext.getString(R.string.Consent_Notification_Title);
        String body = mContext.getString(R.string.Consent_Notification_Body);

        Intent intent = new Intent(mContext, ConsentActivity.class);
        intent.putExtra("is.new.user", false);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(mContext, 1122, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "consent")
                .setSmallIcon(R.drawable.astro_logo_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Channels exist only from Android O on; the id "consent" matches the builder's channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("consent", title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(mContext);
        if (notificationManager != null) {
            // Reusing id 1122 replaces an earlier consent notification instead of stacking a new
            // one.
            notificationManager.notify(1122, builder.build());
        }
    }

    private boolean isExistingUserEligible(StatusRecord data, int count) {
        // Both the gdpr_existing_user flag and ReportingRules must allow the reminder.
        return Analytics.getInstance().getConfig(Analytics.Provider.Firebase, "gdpr_existing_user", false) &&
               ReportingRules.isAllowedForCode(data, count);
    }
}
