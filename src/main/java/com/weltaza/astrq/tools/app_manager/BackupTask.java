package com.weltaza.astrq.tools.app_manager;

import android.support.v4.app.FragmentManager;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.gui.JobRunner;

import unnamed.JobRequest;

/**
 * Copies the selected APKs into the backup folder.
 */
public class BackupTask {
    private JobRequest request;

    public BackupTask(FragmentManager fragmentManager) {
    }

    public void setRequest(JobRequest request) {
        this.request = request;
    }

    public void start() {
        new JobRunner(ASTRO.getInstance(), request).start();
    }
}
