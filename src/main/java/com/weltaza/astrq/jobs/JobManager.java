/*
 * Service-side registry of active jobs. createJob builds a job by reflection from its arguments,
 * gives it context, file system and this manager, and files it under its id. Start, cancel,
 * command and state requests look the job up by that id. onJobDone moves a finished job into ended
 * so late listeners can still attach, and stops the service once no job is active.
 */
package com.weltaza.astrq.jobs;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentMap;

import com.weltaza.astrq.filesystem.FileSystem;
import unnamed.Logger;
import unnamed.StateApplyJob;

 /* Manages the job control methods */
public final class JobManager {

    final PowerManager.WakeLock wakeLock;
    final JobService service;
    final FileSystem fileSystem;

    final ConcurrentMap<JobId, JobControl> jobs;
    /** Jobs that ended, kept so that a listener attaching late still hears their end. */
    final ConcurrentMap<JobId, JobControl> ended = Maps.newConcurrentMap();
    JobNotifier client;


    public JobManager(JobService service, FileSystem fileSystem) {
        this.jobs = Maps.newConcurrentMap();
        this.service = service;
        this.fileSystem = fileSystem;

        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JOBS");
        // With reference counting, each acquire needs its own release before the lock is freed.
        this.wakeLock.setReferenceCounted(true);
    }

    JobNotifier getClient() {
        if (this.client == null) {
            // Created once on first use and shared by every job whose args set attachClient.
            this.client = new JobNotifier(this.service);
        }
        return this.client;
    }

    public JobId createJobForMessenger(JobId jobId, JobArgs args, Messenger messenger) {
        ArrayList<Messenger> list = Lists.newArrayListWithCapacity(1);
        if (messenger != null) {
            list.add(messenger);
        }
        return createJob(jobId, args, list);
    }

    public JobId createJob(JobId jobId, JobArgs args, Collection<Messenger> messengers) {
        if (jobId == null) {
            jobId = new JobId();
        }
        JobControl control = null;
        try {
            // Any failure here or below, including a missing or unusable job class, skips
            // registration and is reported as JOB_ERROR carrying the exception; the id is still
            // returned.
            control = createJobInstance(args);
            control.setJobId(jobId);

            for (Messenger messenger : messengers) {
                if (messenger != null) control.addMessenger(messenger);

            }

            if (args.attachClient) {
                // The client's messenger is added to the job but not to messengers, so it does not
                // get the JOB_CREATED sent below.
                control.addMessenger(getClient().replyMessenger);
            }


            // Registered before JOB_CREATED goes out, so a recipient reacting with a start or
            // cancel request finds the job.
            this.jobs.put(jobId, control);

            if (messengers.size() > 0) {
                Message message = JobEventType.JOB_CREATED.messageWith(jobId, args);
                JobEventType.deliverToMessengers(message, messengers);
            }

        } catch (Exception e) {
            if (messengers.size() > 0) {
                Message message = JobEventType.JOB_ERROR.messageWith(jobId, e);
                JobEventType.deliverToMessengers(message, messengers);
            }
        }

        return jobId;
    }

    public void attachMessenger(JobId jobId, Messenger messenger) {
        Logger.debug(this, "Adding messenger to ", jobId);

        JobControl control = findJob(jobId);
        if (control == null && jobId != null) {
            control = ended.get(jobId);
        }
        // A job that ended tells its end again (see Job.addMessenger); for an unknown job the
        // listener is told JOB_CANCELED. A failed send is ignored.
        if (control == null) {
            Message message = JobEventType.JOB_CANCELED.messageFor(jobId);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
            }
        } else {
            control.addMessenger(messenger);
        }
    }

    public void startJob(JobId jobId) {
        // Start, cancel and command requests for an unknown or ended id are silently ignored,
        // because findJob looks only at active jobs.
        JobControl control = findJob(jobId);
        if (control != null) control.start();
    }

    public void cancelJob(JobId jobId) {
        JobControl control = findJob(jobId);
        if (control != null) control.cancel();
    }

    public void sendCommand(JobId jobId, Command command) {
        JobControl control = findJob(jobId);
        if (control != null) control.handleCommand(command);
    }

    /** Applies the state to the job's file system at once (on the service's thread). */
    public void applyState(JobId jobId, StateApplyJob state) {
        // The state is applied to the manager's single FileSystem, the same one every job receives
        // in createJobInstance; the id is only checked for being active.
        if (findJob(jobId) != null) state.applyTo(fileSystem);
    }

    JobControl findJob(JobId jobId) {
        JobControl result = null;

        if (jobId == null) {
            Logger.notice(this, "JobId is null");
        } else {
            result = jobs.get(jobId);
        }

        return result;
    }

    public void onJobDone(JobId jobId) {

        Logger.trace(this, "onJobDone");

        if (jobId == null) return;

        JobControl control = jobs.remove(jobId);
        if (control != null) {
            // Moving rather than dropping the job lets attachMessenger still find it after it
            // ends.
            ended.put(jobId, control);
        }
        stopIfIdle();
    }

    public void stopIfIdle() {

        synchronized (this.service) {
            if (jobs.isEmpty()) {
                Logger.info(this, "No more jobs, stopping job service");

                // stopSelf with a start id stops the service only if that id is the latest one it
                // was given, so a later start request keeps it running.
                service.stopSelf(service.startId);
            }
        }
    }

    JobControl createJobInstance(JobArgs args) throws JobException {
        JobControl control = null;
        try {
            // The job class needs an accessible no-argument constructor; reflection failures are
            // rethrown unchecked by Throwables.propagate and caught in createJob.
            control = args.jobClass.getJobClass().newInstance();
        }
        catch (Exception e) {
            throw Throwables.propagate(e);
        }

        control.setBackground(args.background);
        control.setContext(this.service);
        control.setFileSystem(this.fileSystem);
        control.setJobManager(this);
        control.setJobArgs(args);

        return control;
    }
}
