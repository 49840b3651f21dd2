/*
 * Parcelable arguments for submitting a job: the JobClass to run plus the background, keepAlive
 * and attachClient flags. writeToParcel and readJobArgs must keep the same field order, since the
 * parcel stores values without names. background and keepAlive are fixed at construction, while
 * attachClient is set afterwards and parceled last.
 */
package com.weltaza.astrq.jobs;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.weltaza.astrq.util.ParcelUtils;

public class JobArgs implements Parcelable {

    public final static Parcelable.Creator<JobArgs> CREATOR = new ParcelUtils.TypedParcelCreator<JobArgs>(JobArgs.class) {
        @NonNull
        @Override
        protected final JobArgs createFromParcel(@NonNull final Parcel source, @NonNull final ClassLoader loader) {
            return readJobArgs(source, loader);
        }

        @NonNull
        protected JobArgs readJobArgs(@NonNull Parcel source, @NonNull ClassLoader loader) {
            // Reads in writeToParcel's order: jobClass, background, keepAlive, attachClient.
            final JobClass jobClass = source.readParcelable(loader);
            boolean background = ParcelUtils.readBoolean(source);
            // keepAlive is restored as it was written.
            boolean keepAlive = ParcelUtils.readBoolean(source);
            final JobArgs args = new JobArgs(jobClass, background, keepAlive);
            // attachClient has no constructor parameter, so it is set on the new object; it stays
            // false when a caller never sets it.
            args.attachClient = ParcelUtils.readBoolean(source);
            return args;
        }
    };

    @NonNull
    public final JobClass jobClass;
    public final boolean background, keepAlive;
    /**
     * Whether JobNotifier shows the job's progress and errors as notifications.
     */
    public boolean attachClient;

    public JobArgs(@NonNull JobClass jobClass, boolean background) {
        // The two-argument form defaults keepAlive to false.
        this(jobClass, background, false/*keepAlive*/);
    }

    public JobArgs(@NonNull JobClass jobClass, boolean backgroundJob, boolean keepAlive) {
        this.jobClass = jobClass;
        background = backgroundJob;
        this.keepAlive = keepAlive;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // writeParcelable stores jobClass with its class name, so readParcelable can rebuild it
        // with the given loader.
        dest.writeParcelable(jobClass, flags);
        ParcelUtils.writeBoolean(dest, background);
        ParcelUtils.writeBoolean(dest, keepAlive);
        ParcelUtils.writeBoolean(dest, attachClient);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
