package com.weltaza.astrq.filesystem.index;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;
import android.os.AsyncTask;

import com.weltaza.astrq.preference.AstroPreferences;

/**
 * The daily background indexing (IndexUtil.scheduleIndexJob): indexes each search target.
 */
public class IndexJobService extends JobService {
    private static IndexTask running;

    /** Stops the indexing under way, if any. */
    public static void stop() {
        if (running != null) {
            running.cancel(false);
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        running = new IndexTask() {
            @Override
            protected void onPostExecute(Void result) {
                running = null;
                jobFinished(params, false);
            }
        };
        running.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stop();
        return false;
    }

    /** Runs IndexUtil.runIndexing for each search target, until cancelled. */
    static class IndexTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for (Uri target : AstroPreferences.getInstance().searchTargets) {
                if (!isCancelled()) {
                    IndexUtil.runIndexing(this, target);
                }
            }
            return null;
        }
    }
}
