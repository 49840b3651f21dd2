package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.notification.ConsentNotificationReceiver;
import com.weltaza.astrq.preference.AstroPreferences;

import java.io.File;

/**
 * First-run work once storage may be written: makes the default app-backup directory and schedules the
 * consent reminders, which boot and app updates schedule again.
 */
public class StartupJob extends com.weltaza.astrq.jobs.Job<JobResult> {
    public static JobArgs createArgs() {
        return new JobArgs(new JobClass(StartupJob.class), true);
    }

    @Override
    public void setJobArgs(@NonNull JobArgs args) {
    }

    @Override
    protected JobResult runJob() {
        File backups = new File(Uri.parse(AstroPreferences.backupAppsUri).getPath());
        if (!backups.isDirectory() && !backups.mkdirs()) {
            Logger.warn("StartupJob", "Cannot make " + backups);
        }
        if (context.getSharedPreferences("firststart", Context.MODE_PRIVATE).getBoolean("should_display_consent_notification", true)) {
            ConsentNotificationReceiver.scheduleConsentNotification(context);
        }
        return null;
    }
}
