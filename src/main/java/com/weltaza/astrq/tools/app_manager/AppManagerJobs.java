package com.weltaza.astrq.tools.app_manager;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the FileInfo of each of some files, e.g. both sides of a copy conflict.
 */
public class AppManagerJobs extends Job<AppManagerJobs.ConflictResult> {
    private Uri[] uris;

    public static JobArgs createJobArgs(Uri[] uris) {
        return new Args(uris);
    }

    @Override
    public void setJobArgs(@NonNull JobArgs args) {
        uris = ((Args) args).uris;
    }

    @Override
    protected ConflictResult runJob() {
        ConflictResult result = new ConflictResult();
        for (Uri uri : uris) {
            result.fileInfoByUri.put(uri, fileSystem.getFile(uri).getFileInfo());
        }
        return result;
    }

    public static class ConflictResult implements JobResult {
        public final Map<Uri, FileInfo> fileInfoByUri = new HashMap<>();
    }

    static class Args extends JobArgs {
        public static final Parcelable.Creator<Args> CREATOR = new Parcelable.Creator<Args>() {
            @Override
            public Args createFromParcel(Parcel source) {
                JobArgs.CREATOR.createFromParcel(source);
                return new Args(source.createTypedArray(Uri.CREATOR));
            }

            @Override
            public Args[] newArray(int size) {
                return new Args[size];
            }
        };

        final Uri[] uris;

        Args(Uri[] uris) {
            super(new JobClass(AppManagerJobs.class), true);
            this.uris = uris;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedArray(uris, flags);
        }
    }
}
