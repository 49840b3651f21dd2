/*
 * An AppException that packages a command with the JobId of the job it was sent to.
 * Job.handleCommand throws it when no handler matches the command's class, then sends it as the
 * job's error.
 */
package com.weltaza.astrq.jobs;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import unnamed.AppException;

public class CommandRequest extends AppException {

    public static final Parcelable.Creator<CommandRequest> CREATOR = new ExceptionCreator<CommandRequest>(CommandRequest.class) {

        @NonNull
        @Override
        protected CommandRequest createFromParcel(@NonNull Parcel source, @NonNull ClassLoader loader) {
            return readCommandRequest(source, loader);
        }

        @NonNull
        protected CommandRequest readCommandRequest(
                @NonNull Parcel source, @NonNull ClassLoader loader) {
            // Reads in writeFields' order: first the command, written with its class name and
            // rebuilt with the loader, then the JobId, written without one and read straight
            // through JobId.CREATOR.
            Command command = source.readParcelable(loader);
            JobId jobId = JobId.CREATOR.createFromParcel(source);
            return new CommandRequest(command, jobId);
        }
    };

    @NonNull
    public final Command command;
    @NonNull
    public final JobId jobId;

    public CommandRequest(@NonNull Command command, @NonNull JobId jobId) {
        // Both must be non-null; checkNotNull throws NullPointerException otherwise.
        this.command = Preconditions.checkNotNull(command);
        this.jobId = Preconditions.checkNotNull(jobId);
    }

    @Override
    public void writeFields(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(command, flags);
        jobId.writeToParcel(dest, flags);
    }
}
