/*
 * Broadcast bridge for job events. sendJobMessage turns an event into an intent whose action names
 * the event type, whose data URI names the job and whose extra carries the payload, and register
 * builds a matching IntentFilter. onBroadcast decodes such an intent into type, id and data for
 * the subclass's onJobMessage. Handled and unhandled events use separate action families, so each
 * receiver chooses which it hears.
 */
package com.weltaza.astrq.jobs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.weltaza.astrq.util.ParcelUtils;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Iterator;

import unnamed.Broadcaster;
import unnamed.Logger;
import unnamed.ReceiverContext;

public abstract class JobMessageReceiver extends Broadcaster {
    public JobMessageReceiver() {
    }

    static final String actionFor(JobEventType msgType, boolean unhandled) {
        // For example, JOB_FINISHED gives com.weltaza.astrq.jobs.action.JOB_FINISHED, or
        // com.weltaza.astrq.jobs.action.unhandled.JOB_FINISHED when unhandled.
        return (unhandled ? "com.weltaza.astrq.jobs.action.unhandled." : "com.weltaza.astrq.jobs.action.").concat(msgType.name());
    }

    static final JobEventType eventFromAction(String action) {
        // Takes the text after the index lastIndexOf finds and maps it with valueOf; an unknown
        // name throws IllegalArgumentException, which onBroadcast catches.
        return JobEventType.valueOf(action.substring(action.lastIndexOf(46) + 1));
    }

    static final void sendJobMessage(Context context, JobEventType msgType, JobId jobId, Object data, boolean unhandled) {
        String action = actionFor(msgType, unhandled);
        Intent intent = new Intent(action);
        intent.addCategory("com.weltaza.astrq.category.JOB_MESSAGE");
        intent.setData(JobId.toUri(jobId));
        if(data != null) {
            // Parcelable is tried before Serializable, so an object that is both travels as
            // Parcelable; any other payload is logged and the intent goes out without data.
            if(data instanceof Parcelable) {
                intent.putExtra("com.weltaza.astrq.jobs.data", (Parcelable)data);
            } else if(data instanceof Serializable) {
                intent.putExtra("com.weltaza.astrq.jobs.data", (Serializable)data);
            } else {
                Logger.warn(JobMessageReceiver.class, new Object[]{"Can\'t add data since not parcelable or serializable: ", data});
            }
        }

        JobMessageReceiver.broadcast(context, intent);
    }

    public void register(Context context, JobId jobId, EnumSet<JobEventType> eventTypes, boolean unhandled) {
        IntentFilter filter = new IntentFilter();
        // A null set subscribes to every event type.
        if(eventTypes == null) {
            eventTypes = JobEventType.allEventTypes;
        }

        filter.addCategory("com.weltaza.astrq.category.JOB_MESSAGE");
        filter.addCategory("android.intent.category.DEFAULT");
        filter.addDataScheme("job");
        if(jobId != null) {
            // Without an id only the job scheme is matched, so the receiver hears every job; with
            // one it hears only that job's URI.
            filter.addDataAuthority(jobId.toIdString(), (String)null);
        }

        Iterator<JobEventType> iterator = Preconditions.checkNotNull(eventTypes).iterator();

        while(iterator.hasNext()) {
            JobEventType eventType = iterator.next();
            filter.addAction(actionFor(eventType, unhandled));
        }

        JobMessageReceiver.registerReceiver(context, this, filter);
    }

    public void unregister(Context context) {
        JobMessageReceiver.unregisterReceiver(context, this);
    }

    protected abstract void onJobMessage(ReceiverContext receiverContext, JobEventType eventType, JobId jobId, Object data);

    @Override
    protected final void onBroadcast(ReceiverContext context, Intent intent) {
        Logger.debug(this, new Object[]{"Received job message intent ", intent});

        try {
            // Set before reading extras so payload Parcelables of app classes can be rebuilt.
            intent.setExtrasClassLoader(ParcelUtils.getClassLoader());
            JobEventType e = eventFromAction(intent.getAction());
            JobId jobId = JobId.fromUri(intent.getData());
            Object data = null;
            if(intent.hasExtra("com.weltaza.astrq.jobs.data")) {
                data = intent.getExtras().get("com.weltaza.astrq.jobs.data");
            }

            this.onJobMessage(context, e, jobId, data);

        } catch (Exception ex) {
            // Exceptions thrown by onJobMessage itself are also caught here and only logged at
            // debug level.
            Logger.debug(this, ex, new Object[]{"Bad intent received - intent: ", intent});
        }
    }
}
