package com.weltaza.astrq.jobs;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Arguments of a job that works on one Uri (null allowed).
 */
public class UriJobArgs extends JobArgs {
    public static final Parcelable.Creator<UriJobArgs> CREATOR = new Parcelable.Creator<UriJobArgs>() {
        @Override
        public UriJobArgs createFromParcel(Parcel source) {
            JobArgs args = JobArgs.CREATOR.createFromParcel(source);
            UriJobArgs uriArgs = new UriJobArgs(args.jobClass, args.background,
                    (Uri) source.readParcelable(Uri.class.getClassLoader()));
            uriArgs.attachClient = args.attachClient;
            return uriArgs;
        }

        @Override
        public UriJobArgs[] newArray(int size) {
            return new UriJobArgs[size];
        }
    };

    public final Uri uri;

    public UriJobArgs(@NonNull JobClass jobClass, boolean background, Uri uri) {
        super(jobClass, background);
        this.uri = uri;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(uri, flags);
    }
}
