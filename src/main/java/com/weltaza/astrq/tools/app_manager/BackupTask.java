package com.weltaza.astrq.tools.app_manager;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.gui.widget.AppChangeFilters;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.jobs.JobSender;

import unnamed.Broadcaster;
import unnamed.JobProgressDialog;
import unnamed.JobRequest;

/**
 * Copies the selected APKs into the backup folder; its progress shows in the fragment manager's
 * screen, and when it is done the app manager hears that the backups changed.
 */
public class BackupTask implements JobSender.JobListener {
    private final FragmentManager fragmentManager;
    private JobRequest request;

    public BackupTask(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setRequest(JobRequest request) {
        this.request = request;
    }

    public void start() {
        JobRunner runner = new JobRunner(ASTRO.getInstance(), request) {
            @Override
            protected void onFinished(JobResult result) {
                Broadcaster.broadcast(ASTRO.getInstance(), new Intent(AppChangeFilters.ACTION_APPS_CHANGED));
            }
        };
        runner.setListener(this);
        runner.start();
    }

    @Override
    public void onJobEvent(JobId jobId, JobArgs args) {
        JobProgressDialog.newInstance(jobId).show(fragmentManager, "JobProgress");
    }
}
