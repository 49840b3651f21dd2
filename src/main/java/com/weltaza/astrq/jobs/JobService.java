/*
 * A started Service that receives job requests as Intents and forwards each to the one JobManager
 * created in onCreate. SubmitJob passes args and messenger to createJobForMessenger and starts the
 * id it returns. Cancel, Command, State, Start and Listen address an existing job through the
 * JobId extra. Every start, including a null intent from the system, ends with
 * jobManager.stopIfIdle().
 */
package com.weltaza.astrq.jobs;

import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.weltaza.astrq.filesystem.FileSystem;

import unnamed.BaseService;
import unnamed.Logger;
import unnamed.StateApplyJob;

public class JobService extends BaseService {

    private FileSystem mFileSystem;
    private JobManager jobManager;

    /**
     * Holds the most recent start id; each onStartCommand overwrites it.
     */
    int startId;

    @Override
    public void onCreate() {
        Logger.trace(this, "onCreate");

        // Every job created here shares the app's one FileSystem (and so what is applied to it) and
        // this JobManager.
        mFileSystem = FileSystem.getInstance();
        jobManager = new JobManager(this, mFileSystem);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.trace(this, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.trace(this, "onBind");
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        Logger.trace(this, "onStartCommand");

        this.startId = startId;

        if (null != intent) {
            // Extras include app classes such as JobArgs, Command and StateApplyJob, which need
            // the app's class loader to be unparceled.
            intent.setExtrasClassLoader(JobService.class.getClassLoader());

            try {
                final String action = intent.getAction();
                Logger.debug(this, "action: ", action);

                if ("com.weltaza.astrq.jobs.SubmitJob".equals(action)) {
                    final JobArgs args = intent.getParcelableExtra("com.weltaza.astrq.jobs.args");
                    final Messenger messenger = intent.getParcelableExtra("com.weltaza.astrq.jobs.messenger");
                    final JobId jobId = intent.getParcelableExtra("com.weltaza.astrq.jobs.id");

                    // The job is started under the id createJobForMessenger returns, not the one
                    // in the intent.
                    JobId newJobId = jobManager.createJobForMessenger(jobId, args, messenger);
                    jobManager.startJob(newJobId);
                } else if ("com.weltaza.astrq.jobs.Cancel".equals(action)) {
                    final JobId jobId = intent.getParcelableExtra("com.weltaza.astrq.jobs.id");
                    jobManager.cancelJob(jobId);
                } else if ("com.weltaza.astrq.jobs.Command".equals(action)) {
                    final JobId jobId = intent.getParcelableExtra("com.weltaza.astrq.jobs.id");
                    Command command = intent.getParcelableExtra("com.weltaza.astrq.jobs.command");
                    jobManager.sendCommand(jobId, command);
                } else if ("com.weltaza.astrq.jobs.State".equals(action)) {
                    jobManager.applyState((JobId) intent.getParcelableExtra("com.weltaza.astrq.jobs.id"),
                            (StateApplyJob) intent.getParcelableExtra("com.weltaza.astrq.jobs.state"));
                } else if ("com.weltaza.astrq.jobs.Start".equals(action)) {
                    final JobId jobId = intent.getParcelableExtra("com.weltaza.astrq.jobs.id");
                    jobManager.startJob(jobId);
                } else if ("com.weltaza.astrq.jobs.Listen".equals(action)) {
                    final JobId jobId = intent.getParcelableExtra("com.weltaza.astrq.jobs.id");
                    final Messenger messenger = intent.getParcelableExtra("com.weltaza.astrq.jobs.messenger");
                    jobManager.attachMessenger(jobId, messenger);
                }
            } catch (Exception e) {
                Logger.debug(this, e);
            }
        }
        // This runs for every intent, recognised or not, and for a null one.
        jobManager.stopIfIdle();
        // START_NOT_STICKY: after the process is killed, the system does not redeliver the intent.
        return START_NOT_STICKY;
    }
}
