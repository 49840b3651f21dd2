package com.weltaza.astrq.jobs;

import android.os.AsyncTask;
import android.os.Process;

import java.util.concurrent.Executor;

import unnamed.TaskPriority;

/**
 * Work run off the main thread at a given priority; onPostExecute runs on the main thread.
 */
public abstract class BackgroundTask {
    private final TaskPriority priority;
    private final AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
        @Override
        protected Object doInBackground(Object... params) {
            Process.setThreadPriority(priority.threadPriority);
            return BackgroundTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            BackgroundTask.this.onPostExecute(result);
        }
    };

    public BackgroundTask() {
        this(TaskPriority.DEFAULT);
    }

    public BackgroundTask(TaskPriority priority) {
        this.priority = priority;
    }

    protected abstract Object doInBackground(Object[] params);

    protected void onPostExecute(Object result) {
    }

    public final void execute(Object... params) {
        task.execute(params);
    }

    public final void executeOnExecutor(Executor executor, Object... params) {
        task.executeOnExecutor(executor, params);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }
}
