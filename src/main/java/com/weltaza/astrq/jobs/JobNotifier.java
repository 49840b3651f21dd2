/*
 * Turns job events into notifications, one per JobId. Progress updates an ongoing low-priority
 * notification, and an error turns it into a dismissible high-priority one that opens
 * MainActivity2 with the exception attached. Finish or cancel removes it, and other event types
 * are ignored. Each job's NotificationHolder in holders keeps a random notification id and one
 * builder that is reused across updates. dismiss drops the holder, so a later event for the same
 * job starts a fresh notification with a new id.
 */
package com.weltaza.astrq.jobs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.module.google.GoogleRecoverableException;
import com.weltaza.astrq.util.Utils;

import java.util.Map;

public final class JobNotifier extends JobSender {
    static final String CHANNEL_ID = "jobs";
    final NotificationManager notificationManager;

    public JobNotifier(@NonNull Context context) {
        super(context);

        notificationManager = (NotificationManager) context
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, API 26, and creating an existing channel id again is
        // allowed, so each JobNotifier may make this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.jobs_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    final Map<JobId, NotificationHolder> holders = Maps.newHashMap();

    NotificationHolder holderFor(@NonNull JobId jobId) {
        if (holders.containsKey(jobId)) {
            return holders.get(jobId);
        } else {
            NotificationHolder nh = new NotificationHolder();
            holders.put(jobId, nh);
            return nh;
        }
    }

    @Override
    protected boolean handleJobMessage(@NonNull JobEventType type, @NonNull JobEventType.JobEvent je) {
        switch (type) {
        case JOB_PROGRESS:
            // JOB_PROGRESS must carry a ProgressInfo, e.g. from Job.sendProgress; JOB_ERROR may
            // carry nothing, in which case null is passed on.
            showProgress(je.jobId, (ProgressInfo) je.data.get());
            break;
        case JOB_CANCELED:
        case JOB_FINISHED:
            dismiss(je.jobId);
            break;
        case JOB_ERROR:
            showError(je.jobId, (Exception) je.data.orNull());
            break;
        }
        return true;
    }

    void showProgress(@NonNull JobId jobId, @NonNull ProgressInfo progress) {
        NotificationHolder holder = holderFor(jobId);
        NotificationCompat.Builder nb = holder.builder;

        // 0xffffffff is the int -1, PRIORITY_LOW; showError uses 1, PRIORITY_HIGH.
        nb.setPriority(0xffffffff);
        nb.setOngoing(true);
        nb.setContentTitle(progress.title);

        if (!Strings.isNullOrEmpty(progress.message)) {
            nb.setContentText(progress.message);

            // primaryProgress is drawn against a fixed maximum of 100, so 40 shows the bar 40%
            // full. A negative value keeps whatever bar the reused builder already had.
            if (progress.primaryProgress >= 0) {
                nb.setProgress(100, progress.primaryProgress, false);
            }
        } else {
            // With no message, the bar is indeterminate.
            nb.setProgress(100, 0, true);
        }

        Intent intent = new Intent(context, MainActivity2.class);
        intent.setData(JobId.toUri(jobId));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Every PendingIntent uses request code 0, but each Intent carries the job's URI as data.
        // Intents for different jobs therefore stay distinct, and FLAG_UPDATE_CURRENT only
        // replaces the extras of the same job's intent with the same action.
        nb.setContentIntent(PendingIntent.getActivity(context, 0 /* requestCode */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification n = nb.build();

        notificationManager.notify(holder.id, n);
    }

    void dismiss(@NonNull JobId jobId) {
        if (holders.containsKey(jobId)) {
            NotificationHolder holder = holders.remove(jobId);
            notificationManager.cancel(holder.id);
        }
    }

    void showError(@NonNull JobId jobId, Exception e) {
        String message = context.getString(R.string.error_occurred);

        NotificationHolder holder = holderFor(jobId);
        NotificationCompat.Builder nb = holder.builder;

        nb.setPriority(1);
        nb.setOngoing(false);
        // Only title, priority and ongoing are reset; content text and progress bar from earlier
        // updates on the same builder remain.
        nb.setContentTitle(message);

        Intent intent = new Intent(context, MainActivity2.class);
        intent.setData(JobId.toUri(jobId));
        intent.setAction("com.weltaza.astrq.jobs.action.ERROR");

        // A Google auth error that asks the user to act is rewrapped as
        // GoogleRecoverableException, keeping its intent and stack trace, before it is attached.
        if (e instanceof UserRecoverableAuthIOException) {
            Intent i = ((UserRecoverableAuthIOException) e).getIntent();
            GoogleRecoverableException gre = new GoogleRecoverableException(i);
            gre.setStackTrace(e.getStackTrace());
            e = gre;
        }

        // Parcelable exceptions travel as Parcelable; others, and null, use the Serializable
        // overload, since Exception is Serializable.
        if (e instanceof Parcelable) {
            intent.putExtra("com.weltaza.astrq.jobs.extra.ERROR", (Parcelable) e);
        } else {
            intent.putExtra("com.weltaza.astrq.jobs.extra.ERROR", e);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        nb.setContentIntent(PendingIntent.getActivity(context, 0 /* requestCode */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent cancel = new Intent(context, MainActivity2.class);
        cancel.setData(JobId.toUri(jobId));
        cancel.setAction("com.weltaza.astrq.jobs.action.CANCELED");
        // Swiping the error away opens MainActivity2 with the CANCELED action for this job.
        nb.setDeleteIntent(PendingIntent.getActivity(context, 0 /* requestCode */, cancel,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification n = nb.build();
        notificationManager.notify(holder.id, n);
    }

    final class NotificationHolder {
        public final int id;
        public final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, CHANNEL_ID).setSmallIcon(R.drawable.astro_logo_notification);

        NotificationHolder() {
            // A random id per holder, used for every notify and for the final cancel of this job's
            // notification.
            this.id = Utils.random.nextInt();
        }
    }
}
