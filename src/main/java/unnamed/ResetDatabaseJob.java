/*
 * Background job, submitted when the database is first created, that drops the file-type tables
 * and then writes the default shortcuts with both flags set. Its arguments carry no data: nothing
 * is written to the Parcel, and the creator just builds a new instance.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.util.ParcelUtils;

/**
 * Job that performs database cleanup operations
 */

public final class ResetDatabaseJob extends Job {

    ResetDatabaseParams params;

    @Override
    protected JobResult runJob() {
        return executeReset();
    }

    public static JobArgs createParams() {
        return new ResetDatabaseParams();
    }

    @Override
    public void setJobArgs(JobArgs args) {
        // Unchecked cast: any argument type other than ResetDatabaseParams throws
        // ClassCastException here.
        params = (ResetDatabaseParams) args;
    }

    protected JobResult.EmptyResult executeReset() {
        // Tables are dropped before the defaults are written; both calls go through the shared
        // helper's writable database.
        FileTypes.dropTables( AstroDatabase.getInstance().getWritableDatabase());
        ShortcutManager.writeDefaults( AstroDatabase.getInstance().getWritableDatabase(), true, true);
        return null;
    }

    public static class ResetDatabaseParams extends JobArgs {


        /**
         * The job descriptor lives in the arguments class and is handed to JobArgs so the job
         * system can find this job.
         */
        private static final JobClass descriptor = new JobClass(ResetDatabaseJob.class);

        protected ResetDatabaseParams() {
            super(descriptor, true);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {


        }


        public static final Parcelable.Creator<ResetDatabaseParams> CREATOR =
                new ParcelUtils.TypedParcelCreator<ResetDatabaseParams>(ResetDatabaseParams.class) {
                    @Override
                    protected ResetDatabaseParams createFromParcel(Parcel in, ClassLoader classLoader) {
                        return new ResetDatabaseParams();
                    }

                };
    }

}
