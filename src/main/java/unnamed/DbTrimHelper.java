/*
 * Runs UsageTableTrimmer.trimTables for a DatabaseSession on an AsyncTask background thread. It
 * relies on the trimmer's shared running flag, so a request made while a trim is in progress
 * starts nothing. getInstance lazily creates a singleton, but performAsyncTrim is static and needs
 * no instance.
 */
package unnamed;

import android.os.AsyncTask;

public final class DbTrimHelper {
    private static volatile DbTrimHelper instance;

    private DbTrimHelper() {
    }

    public synchronized static DbTrimHelper getInstance() {
        if (instance == null) {
            instance = new DbTrimHelper();
        }
        return instance;
    }

    /**
     * Starts a task only when no trim is running. trimTables clears the flag when it finishes.
     */
    public static void performAsyncTrim(DatabaseSession session) {
        Logger2.i("DbTrimHelper", Logger2.formatMessage("--> performAsyncTrim"));
        // setTrimRunning returns the old value, so false means no trim was running and this call
        // has just claimed the flag.
        if (!UsageTableTrimmer.setTrimRunning(true)) {
            new TrimTask().execute(new DatabaseSession[]{session});
        }
        Logger2.i("DbTrimHelper", "<-- performAsyncTrim()");
    }

    private static final class TrimTask extends AsyncTask {
        private TrimTask() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            DatabaseSession[] sessions = (DatabaseSession[]) args;

            Logger2.i("DbTrimHelper", "--> AsyncTrimTask::doInBackground ()");
            // Only the first session is used, and the boolean result is returned boxed as the
            // task's Object result.
            boolean result = UsageTableTrimmer.trimTables(sessions[0]);
            Logger2.i("DbTrimHelper", Logger2.formatMessage("<-- AsyncTrimTask::doInBackground (%s)", String.valueOf(result)));
            return result;
        }
    }
}
