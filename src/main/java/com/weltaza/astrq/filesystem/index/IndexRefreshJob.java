package com.weltaza.astrq.filesystem.index;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;

import java.util.ArrayList;

import unnamed.Result;
import unnamed.SearchShortcut;

/**
 * Refresh index: indexes the roots of a search shortcut again, one after another.
 */
public final class IndexRefreshJob extends Job<Result> {
    public static final JobClass descriptor = new JobClass(IndexRefreshJob.class);
    private Args args;

    public static JobArgs createArgs(SearchShortcut shortcut) {
        return new Args(new ArrayList<>(shortcut.getSearchUris()));
    }

    @Override
    public void setJobArgs(JobArgs args) {
        this.args = (Args) args;
    }

    @Override
    protected Result runJob() {
        for (Uri root : args.roots) {
            if (!isCancelled()) {
                IndexUtil.runIndexing(null, root);
            }
        }
        return new Result();
    }

    public static final class Args extends JobArgs {
        final ArrayList<Uri> roots;

        Args(ArrayList<Uri> roots) {
            super(descriptor, true);
            this.roots = roots;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedList(roots);
        }

        public static final Parcelable.Creator<Args> CREATOR = new Parcelable.Creator<Args>() {
            @Override
            public Args createFromParcel(Parcel source) {
                JobArgs.CREATOR.createFromParcel(source);
                return new Args(source.createTypedArrayList(Uri.CREATOR));
            }

            @Override
            public Args[] newArray(int size) {
                return new Args[size];
            }
        };
    }
}
