package com.weltaza.astrq.tools.app_manager;

import com.weltaza.astrq.jobs.JobResult;

/**
 * Told the result of a finished job.
 */
public interface JobResultListener {
    void onJobResult(JobResult result);
}
