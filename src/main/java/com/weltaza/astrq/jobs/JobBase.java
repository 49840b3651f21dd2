/*
 * Client-side handle for one background job. Args are set before start, and start submits them
 * once to the job service. Service events come back on the main thread through handleJobMessage,
 * which records the job id on JOB_CREATED and routes each event to an overridable hook. Listeners
 * hear the submitted id right after submission and are then dropped.
 */
package com.weltaza.astrq.jobs;

import android.content.Context;

import com.google.common.base.Preconditions;

import unnamed.Logger;

public abstract class JobBase<Result extends JobResult> extends JobSender {

  boolean started = false;
  JobId jobId;
  JobArgs jobArgs;


  public JobBase(Context ctx) {
    super(ctx);
  }

  public JobBase(Context ctx, JobArgs args) {
    this(ctx);
    this.jobArgs = args;
  }

  public void setJobArgs(JobArgs jobArgs) {
    Preconditions.checkState(!started, "Can't set the job args after the job has been started");

    this.jobArgs = jobArgs;
  }

  @Override
  public void addListener(JobListener listener) {
    // Once JOB_CREATED has set jobId, the listener is called at once with it and not stored, since
    // submission listeners were already notified and cleared.
    if (jobId != null) {
      listener.onJobEvent(jobId, jobArgs);
    } else {
      super.addListener(listener);
    }
  }

  public JobId getJobId() {
    return jobId;
  }

  public boolean isStarted() {
    return started;
  }

  public void start() {
    if (started) {
      Logger.notice(this, "Job already started");
      return;
    }

    Preconditions.checkState(jobArgs != null, "No job args set");

    submitJob(jobArgs);

    // Set only after submitJob returns, so a submit that throws leaves the job startable again.
    started = true;
  }

  @Override
  protected void notifyListeners(JobId jobId, JobArgs args) {
    super.notifyListeners(jobId, args);

    if (listeners != null) listeners.clear();
  }

  public void cancel() {
    Preconditions.checkState(started,"start() has not been called!");

    cancelJob(jobId);
  }

  protected boolean onError(Exception e) {
    return false;
  }

  protected void onCreated(JobId jobId) {}

  protected abstract void onFinished(Result result);

  protected void onCanceled() {}

  @SuppressWarnings("unchecked")
  protected boolean handleJobMessage(JobEventType msgType, JobEventType.JobEvent event) {

    boolean handled = true;

    switch (msgType) {
      case JOB_CREATED:
        jobId = event.jobId;
        onCreated(jobId);
        break;

      case JOB_CANCELED:
        onCanceled();
        break;

      case JOB_FINISHED:
        //noinspection unchecked
        onFinished((Result) event.data.orNull());
        break;

      case JOB_STARTED:
        break;

      case JOB_ERROR:
        // The default onError returns false, so errors fall through to the unhandled broadcast in
        // JobSender.
        handled = onError((Exception) event.data.orNull());
        break;

      case JOB_PROGRESS:
      default:
        handled = false;
    }

    return handled;
  }
}
