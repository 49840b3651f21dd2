package com.weltaza.astrq.gui;

import android.content.Context;

import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobBase;
import com.weltaza.astrq.jobs.JobResult;

/**
 * Starts a job whose result the caller doesn't need; a listener gets the job's id.
 */
public class JobRunner extends JobBase<JobResult> {

    public JobRunner(Context context, JobArgs args) {
        super(context, args);
    }

    public void setListener(JobListener listener) {
        addListener(listener);
    }

    @Override
    protected void onFinished(JobResult result) {
    }
}
