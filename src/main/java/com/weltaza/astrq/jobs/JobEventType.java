/*
 * Defines the job event kinds and packs them into Message objects, with the constant's ordinal as
 * what and a JobEvent holding the job id and optional data as obj; fromMessage reverses this.
 * deliverToMessengers fans one message out to many messengers. JobEvent is parcelable so events
 * can cross processes.
 */
package com.weltaza.astrq.jobs;

import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.weltaza.astrq.util.ParcelUtils;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

import unnamed.Logger;

/*
* Job Message Types
*/
public enum JobEventType {
    JOB_CREATED,
    JOB_STARTED,
    JOB_CANCELED,
    JOB_FINISHED,
    JOB_PROGRESS,
    JOB_ERROR;

    public static final EnumSet<JobEventType> allEventTypes = EnumSet.allOf(JobEventType.class);

    public final Message messageFor(JobId jobId) {
        return messageWith(jobId, null);
    }

    public Message messageWith(JobId jobId, Object data) {

        JobEvent event = new JobEvent(jobId, data);

        return buildMessage(event);
    }

    public Message buildMessage(JobEvent event) {

        Message message = Message.obtain();
        // Both sides decode what by ordinal, so reordering the constants changes the value of
        // every later one; fromOrdinal rejects anything outside 0 to 5 with
        // IndexOutOfBoundsException.
        message.what = ordinal();
        message.obj = event;

        return message;
    }

    public static JobEventType fromOrdinal(int ordinal) {
        final JobEventType[] types = values();
        Preconditions.checkElementIndex(ordinal, types.length);
        return types[ordinal];
    }

    public static JobEventType fromMessage(Message message) {
        return fromOrdinal(message.what);
    }

    /**
     * Takes ownership of message and recycles it at the end, so callers must not reuse it;
     * messengers must support Iterator.remove because dead recipients are dropped from it.
     */
    public static void deliverToMessengers(Message message, Collection<Messenger> messengers) {
        Message sendMessage = null;
        for (Iterator<Messenger> it = messengers.iterator(); it.hasNext(); ) {
            if (sendMessage == null) {
                // Each recipient gets its own copy because a sent message belongs to the receiving
                // side; after a failed send the same unsent copy goes to the next messenger, and a
                // copy left over at the end is recycled.
                sendMessage = Message.obtain(message);
            }
            Messenger messenger = it.next();
            try {
                messenger.send(sendMessage);
                sendMessage = null;
            } catch (RemoteException e) {
                if (e instanceof DeadObjectException) {
                    Logger.verbose(JobEventType.class, e, "Messenger no longer alive, removing from messenger list");
                    it.remove();
                } else {
                    Logger.error(JobEventType.class, e, "Error sending message");
                }
            }
        }

        if (sendMessage != null) {
            Logger.info(JobEventType.class, "Recycling unsent message");
            sendMessage.recycle();
        }

        message.recycle();
    }

    public static class JobEvent implements Parcelable {
        public static final Creator<JobEvent> CREATOR = new ParcelUtils.TypedParcelCreator<JobEvent>(JobEvent.class) {
            @Override
            protected JobEvent createFromParcel(Parcel parcel, ClassLoader classLoader) {
                return readEvent(parcel, classLoader);
            }

            protected JobEvent readEvent(Parcel parcel, ClassLoader classLoader) {
                JobId jobId = parcel.readParcelable(classLoader);
                final Object data = parcel.readValue(classLoader);
                return new JobEvent(jobId, data);
            }
        };

        final public JobId jobId;
        final public Optional<Object> data;

        JobEvent(JobId jobId, Object data) {
            // A null jobId throws NullPointerException here; null data becomes Optional.absent.
            this.jobId = Preconditions.checkNotNull(jobId);
            this.data = Optional.fromNullable(data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeParcelable(jobId, i);
            // data goes through writeValue, so it must be a type Parcel can write, such as a
            // Parcelable, Serializable or primitive, and readValue needs the creator's class
            // loader to rebuild custom types.
            parcel.writeValue(data.orNull());
        }
    }
}
