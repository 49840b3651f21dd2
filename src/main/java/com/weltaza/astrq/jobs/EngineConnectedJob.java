/*
 * A JobScheduler job for API 21 and up. Unless the app's main process is already in the
 * foreground, it calls N with the application context on c.rS(), then passes itself to a and calls
 * rN on c.rS().rT(). A subclass calls finishJob when done; that calls b with this and tells the
 * scheduler the run is complete. onStopJob and a SecurityException at start also call b.
 * onStartJob must run before finishJob, since it stores the JobParameters that finishJob hands
 * back.
 */
package com.weltaza.astrq.jobs;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobParameters;

import java.util.List;

import unnamed.Logger;

@TargetApi(21)
public abstract class EngineConnectedJob extends android.app.job.JobService implements com.lorsatia.tbird.sdk.a {

    /**
     * Returned from onStopJob: true, the default, asks the scheduler to run the job again later.
     */
    protected boolean shouldReschedule = true;
    protected JobParameters jobParameters;
    /**
     * True from the engine connection until a subclass has done its work.
     */
    protected boolean jobRunning;

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.verbose("EngineConnectedJob", "--> start()");
        jobParameters = params;

        boolean isSuccessful = true;
        //But only start client if this app is not already in the foreground
        if (!isClientInForeground()) {
            try {
                Logger.verbose("EngineConnectedJob", "Client process not in foreground");
                jobRunning = true;
                com.lorsatia.tbird.sdk.c.rS().N(getApplicationContext());
                com.lorsatia.tbird.sdk.c.rS().rT().a(this);
                com.lorsatia.tbird.sdk.c.rS().rT().rN();
            } catch (SecurityException e) {
                Logger.alert("EngineConnectedJob", "Application does not have permission to access services");
                com.lorsatia.tbird.sdk.c.rS().rT().b(this);
                jobRunning = false;
                isSuccessful = false;
            }
        } else {
            Logger.verbose("EngineConnectedJob", "Client process in foreground. Postponing job");
            isSuccessful = false;
        }
        Logger.verbose("EngineConnectedJob", "<-- start()");
        // true keeps the job active until jobFinished is called; false tells the scheduler this
        // run is already over, as in the foreground case.
        return isSuccessful;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.verbose("EngineConnectedJob", "--> stop()");
        com.lorsatia.tbird.sdk.c.rS().rT().b(this);
        Logger.verbose("EngineConnectedJob", "<-- stop()");
        return shouldReschedule;
    }

    private boolean isClientInForeground() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            if (procInfos != null) {
                // Return true if the important is ourself and we are in the foreground
                for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                    // Only the process named like the package counts, which is the app's default
                    // process, and the first match decides.
                    if (appProcess.processName.equals( getApplicationContext().getPackageName() )) {
                        return ( appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND );
                    }
                }
            }
        }

        return false;
    }

    protected void finishJob() {
        // Finish the job
        com.lorsatia.tbird.sdk.c.rS().rT().b(this);
        // false: a finished run is not rescheduled.
        jobFinished(jobParameters, false);
    }
}
