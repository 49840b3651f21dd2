package com.weltaza.astrq.jobs;

import android.os.Parcelable;

import unnamed.AppException;

/**
 * A parcelable AppException for job failures; CREATOR rebuilds it through ExceptionCreator, and
 * the two-argument form keeps a message and a cause.
 */
public class JobException extends AppException {
    public static final Parcelable.Creator<JobException> CREATOR = new ExceptionCreator<>(JobException.class);

    public JobException() {
        super();
    }

    public JobException(String errorMessage, Throwable err) {
        super(errorMessage, err);
    }
}
