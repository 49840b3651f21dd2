/*
 * Keeps the consent reminder running in the background. After boot or an app update it reschedules
 * the work unless the "firststart" flag should_display_consent_notification has been set to false.
 * The static helpers schedule or cancel the periodic work. From Lollipop on, that work is
 * ConsentNotificationJob under JobScheduler id 1001; before Lollipop it is a repeating alarm that
 * starts ConsentNotificationService.
 */
package com.weltaza.astrq.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class ConsentNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    SharedPreferences prefs = context.getSharedPreferences("firststart",
                                                                           Context.MODE_PRIVATE);
                    // The flag defaults to true, so an unset flag keeps the reminder scheduled.
                    if (prefs.getBoolean("should_display_consent_notification", true)) {
                        scheduleConsentNotification(context);
                    }
                    break;
            }
        }
    }

    public static void scheduleConsentNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName component =
                    new ComponentName(context, ConsentNotificationJob.class);
            // Scheduling again with the same id 1001 replaces the pending job instead of adding
            // one.
            JobInfo info = new JobInfo.Builder(1001, component)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(2 * 60 * 60 * 1000) // 2 hours
                    .build();
            JobScheduler scheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                scheduler.schedule(info);
            }
        } else {
            final AlarmManager alarmManager =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // The alarm first fires now and then every two hours, the same 7,200,000 ms period
                // as the job.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                                          AlarmManager.INTERVAL_HOUR * 2,
                                          createServicePendingIntent(context));
            }
        }
    }

    public static void cancelConsentNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                scheduler.cancel(1001);
            }
        } else {
            final AlarmManager alarmManager =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Cancelling works because createServicePendingIntent builds a PendingIntent equal
                // to the one the alarm was set with: same request code and same intent.
                alarmManager.cancel(createServicePendingIntent(context));
            }
        }
    }

    private static PendingIntent createServicePendingIntent(Context context) {
        Intent intent = new Intent(context, ConsentNotificationService.class);
        // Request code 0 and the target service must stay unchanged, or cancel will no longer
        // match the scheduled alarm.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
