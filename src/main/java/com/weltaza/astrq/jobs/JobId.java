/*
 * Job identifier built on a long id. It travels in a Parcel as that long and is encoded as a job
 * URI whose authority is the id string, the form JobMessageReceiver uses to match and decode job
 * intents.
 */
package com.weltaza.astrq.jobs;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LongId;

public final class JobId extends LongId implements Parcelable {
    public static Parcelable.Creator<JobId> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel parcel) {
            return this.readFromParcel(parcel);
        }

        public Object[] newArray(int size) {
            return this.createArray(size);
        }

        public JobId readFromParcel(Parcel parcel) {
            long id = parcel.readLong();
            return new JobId(id);
        }

        public JobId[] createArray(int size) {
            return new JobId[size];
        }
    };

    public final static Uri toUri(JobId id) {
        return (new Uri.Builder()).scheme("job").authority(id.toIdString()).build();
    }

    public final static JobId fromUri(Uri uri) {
        return new JobId(uri.getAuthority());
    }


    public JobId(long value) {
        super(value);
    }

    public JobId() {
    }

    public JobId(String id) {
        super(id);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeLong(id);
    }
}
