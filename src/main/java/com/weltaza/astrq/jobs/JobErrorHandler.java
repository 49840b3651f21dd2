/*
 * Handles job errors of one exception type, the type getErrorType declares.
 */
package com.weltaza.astrq.jobs;

import unnamed.HostActivity;

public interface JobErrorHandler<T extends Exception> {
    public Class<T> getErrorType();

    public void onJobError(JobId jobId, T e, HostActivity activity);


}
