/*
 * Client end of the job service protocol. Static send methods start JobService with an action
 * intent carrying the job id and arguments. Each instance owns a Handler on the main looper whose
 * Messenger is passed along, so the service's event messages come back to handleMessage. There
 * they are decoded for the subclass's handleJobMessage, and any event it declines is rebroadcast
 * through JobMessageReceiver as unhandled.
 */
package com.weltaza.astrq.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Set;

import unnamed.StateApplyJob;

public abstract class JobSender implements Handler.Callback {
    public static interface JobListener {
        public void onJobEvent(JobId jobId, JobArgs args);
    }

    protected final Context context;

    protected Set<JobListener> listeners;
    final Handler handler;

    final Messenger replyMessenger;

    public JobSender(Context ctx) {


        // Holding the application context keeps no reference to a shorter-lived context such as an
        // activity.
        context = ctx.getApplicationContext();
        // Using the main looper means every handleMessage call, and so every job hook, runs on the
        // main thread.
        handler = new Handler(ctx.getMainLooper(), this);
        replyMessenger = new Messenger(handler);

    }

    public void addListener(JobListener listener) {
        if (listeners == null)
            listeners = Sets.newHashSet();
        // A set, so adding the same listener twice notifies it only once.
        listeners.add(listener);
    }

    protected void submitJob(JobArgs args) {
        // The id is generated on the client before the service sees the intent, so listeners learn
        // it at once without waiting for JOB_CREATED.
        notifyListeners(sendSubmit(context, args, replyMessenger), args);
    }

    protected void notifyListeners(JobId jobId, JobArgs args) {
        if (listeners != null) {
            final Iterator<JobListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                JobListener listener = iterator.next();
                listener.onJobEvent(jobId, args);
            }
        }
    }

    protected void cancelJob(JobId jobId) {
        sendCancel(context, jobId);
    }

    protected abstract boolean handleJobMessage(JobEventType msgType, JobEventType.JobEvent event);

    @Override
    public boolean handleMessage(Message message) {
        JobEventType msgType = JobEventType.fromMessage(message);
        // obj must be a JobEvent built by JobEventType; a message built any other way throws
        // ClassCastException here.
        JobEventType.JobEvent event = (JobEventType.JobEvent) message.obj;

        boolean handled = handleJobMessage(msgType, event);

        if (!handled) {
            // in case anyone is listening...
            JobMessageReceiver.sendJobMessage(context, msgType, event.jobId, event.data.orNull(), true);
        }

        // Returning true tells Handler not to run its own handleMessage.
        return handled;
    }

    public static JobId sendSubmit(Context ctx, JobArgs args, Messenger replyMessenger) {

        JobId id = new JobId();

        Intent intent = createServiceIntent(ctx, "com.weltaza.astrq.jobs.SubmitJob");
        intent.putExtra("com.weltaza.astrq.jobs.args", args);
        intent.putExtra("com.weltaza.astrq.jobs.messenger", replyMessenger);
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra("com.weltaza.astrq.jobs.id", (Parcelable) id);

        ctx.startService(intent);

        return id;
    }

    public static void sendCancel(Context ctx, JobId jobId) {

        Intent intent = createServiceIntent(ctx, "com.weltaza.astrq.jobs.Cancel");
        intent.putExtra("com.weltaza.astrq.jobs.id", (Parcelable) jobId);
        ctx.startService(intent);
    }

    public static void sendCommand(Context ctx, JobId jobId, Command command) {
        Intent intent = createServiceIntent(ctx, "com.weltaza.astrq.jobs.Command");
        intent.putExtra("com.weltaza.astrq.jobs.id", (Parcelable) jobId);
        intent.putExtra("com.weltaza.astrq.jobs.command", command);
        ctx.startService(intent);
    }

    /**
     * Unlike a command, the state is applied as the service takes the intent, and the job is not
     * restarted: a Start sent after it runs the job with the state in place.
     */
    public static void sendState(Context ctx, JobId jobId, StateApplyJob state) {
        ctx.startService(createServiceIntent(ctx, "com.weltaza.astrq.jobs.State")
                .putExtra("com.weltaza.astrq.jobs.id", (Parcelable) jobId).putExtra("com.weltaza.astrq.jobs.state", state));
    }

    public static void sendStart(Context ctx, JobId jobId) {
        Intent intent = createServiceIntent(ctx, "com.weltaza.astrq.jobs.Start");
        intent.putExtra("com.weltaza.astrq.jobs.id", (Parcelable) jobId);
        ctx.startService(intent);
    }

    public static void sendListen(Context ctx, JobId jobId, Messenger messenger) {
        Intent intent = createServiceIntent(ctx, "com.weltaza.astrq.jobs.Listen");
        intent.putExtra("com.weltaza.astrq.jobs.id", (Parcelable) jobId);
        intent.putExtra("com.weltaza.astrq.jobs.messenger", messenger);
        ctx.startService(intent);
    }

    static final Intent createServiceIntent(Context ctx, String action) {
        // Explicit intents naming JobService, so they go to that component; the action tells it
        // which request to perform.
        Intent intent = new Intent(ctx, JobService.class);
        intent.setAction(action);
        return intent;
    }
}
