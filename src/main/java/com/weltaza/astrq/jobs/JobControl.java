/*
 * Operations a job exposes for setup and control. Setters supply the context, id, file system,
 * manager, arguments and listeners before start(); handleCommand and cancel act on the job
 * afterwards. Job picks BACKGROUND_PRIORITY or DEFAULT_PRIORITY for its task from the
 * setBackground flag.
 */
package com.weltaza.astrq.jobs;

import android.content.Context;
import android.os.Messenger;
import android.support.annotation.NonNull;

import com.weltaza.astrq.filesystem.FileSystem;

import unnamed.TaskPriority;

public interface JobControl {
    TaskPriority BACKGROUND_PRIORITY = TaskPriority.BACKGROUND;
    TaskPriority DEFAULT_PRIORITY = TaskPriority.DEFAULT;

    void addMessenger(@NonNull Messenger messenger);

    void setJobArgs(@NonNull JobArgs args) throws JobException;

    void setJobManager(@NonNull JobManager jobManager);

    boolean handleCommand(@NonNull Command command);

    void setBackground(boolean background);

    boolean cancel();

    void setFileSystem(@NonNull FileSystem filesystem);

    void setJobId(@NonNull JobId jobId);

    void setContext(@NonNull Context context);

    boolean start();
}
