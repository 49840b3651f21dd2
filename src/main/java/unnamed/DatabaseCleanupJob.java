/*
 * Background job that deletes groups of shortcuts from the database according to four flags
 * carried in parcelable arguments. setJobArgs must receive a CleanupParams before runJob, or
 * params stays null. Cleanup runs through the flags in a fixed order: accounts, then folders,
 * locations and bookmarks. Default shortcuts are rewritten after accounts or folders are cleared.
 * Unparseable shortcuts are dropped at the end whatever the flags are. The flags cross the Parcel
 * in a fixed order that writer and reader must share.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobException;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.util.ParcelUtils;

/**
 * Job that performs database cleanup operations
 */

public final class DatabaseCleanupJob extends Job {

    CleanupParams params;
    /**
     * Identifies this job class; CleanupParams hands it to JobArgs so the arguments can be routed
     * back to this job.
     */
    public static final JobClass descriptor = new JobClass(DatabaseCleanupJob.class);

    @Override
    protected JobResult runJob() {
        return executeCleanup();
    }

    public static JobArgs createParams(boolean clearFolders, boolean clearAccounts, boolean clearLocations, boolean clearBookmarks) {
        return new CleanupParams(clearFolders, clearAccounts, clearLocations, clearBookmarks);
    }

    @Override
    public void setJobArgs(JobArgs args) throws JobException {
        // Any other argument type is rejected with a JobException, so runJob only ever sees
        // CleanupParams.
        if (args instanceof CleanupParams) {
            params = (CleanupParams) args;
        } else {
            throw new JobException();
        }
    }

    protected JobResult.EmptyResult executeCleanup() {
        // One writable database and one preferences instance serve every deletion below.
        SQLiteDatabase db = AstroDatabase.getInstance().getWritableDatabase();
        AstroPreferences prefs = AstroPreferences.getInstance();

        // Clearing accounts also deletes navigation-location and default shortcuts. It then saves
        // preferences and rewrites the defaults.
        if (params.clearAccounts) {
            for (Shortcut shortcut : ShortcutManager.getShortcuts(context, ShortcutBase.ShortcutType.ACCOUNT)) {
                ShortcutManager.deleteShortcut(shortcut, db);
            }

            for (Shortcut shortcut : ShortcutManager.getShortcuts(context,
                    ShortcutBase.ShortcutType.NAV_LOCATIONS, ShortcutBase.ShortcutType.DEFAULT)) {
                ShortcutManager.deleteShortcut(shortcut, db);
            }


            // Make sure that preferences have been written to disk
            prefs.savePreferences();

            // If both clearAccounts and clearFolders are set, writeDefaults runs twice with (true,
            // true): once here and once after the search shortcuts go. With only clearFolders set,
            // only the second call runs, with (true, false).
            ShortcutManager.writeDefaults(db, params.clearFolders, params.clearAccounts);
        }

        if (params.clearFolders) {
            for (Shortcut shortcut : ShortcutManager.getSearchShortcuts()) {
                ShortcutManager.deleteShortcut(shortcut, db);
            }

            ShortcutManager.writeDefaults(db, params.clearFolders, params.clearAccounts);
        }


        if (params.clearLocations) {
            // Clearing locations removes every recent shortcut.
            for (RecentShortcut s : ShortcutManager.getRecentShortcuts()) {
                ShortcutManager.deleteShortcut(s, db);
            }
        }

        if (params.clearBookmarks) {
            // Delete bookmark shortcuts
            for (Shortcut bookmark : ShortcutManager.getShortcutsByFlags(ShortcutBase.ShortcutType.NAV_BOOKMARK)) {
                ShortcutManager.deleteShortcut(bookmark, db);
            }
        }

        // Runs whatever the flags are, so even with all four false the job still removes
        // unparseable shortcuts.
        ShortcutManager.removeUnparseableShortcuts();

        // The job returns no result object.
        return null;
    }

    /**
     * Immutable flag set for one cleanup run.
     */
    public static final class CleanupParams extends JobArgs {
        final boolean clearFolders;
        final boolean clearAccounts;
        final boolean clearLocations;
        final boolean clearBookmarks;

        protected CleanupParams(boolean clearFolders, boolean clearAccounts, boolean clearLocations, boolean clearBookmarks) {
            super(descriptor, true);

            this.clearFolders = clearFolders;
            this.clearAccounts = clearAccounts;
            this.clearLocations = clearLocations;
            this.clearBookmarks = clearBookmarks;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in CREATOR: folders, accounts, locations,
            // bookmarks.
            ParcelUtils.writeBoolean(dest, clearFolders);
            ParcelUtils.writeBoolean(dest, clearAccounts);
            ParcelUtils.writeBoolean(dest, clearLocations);
            ParcelUtils.writeBoolean(dest, clearBookmarks);

        }


        public static final Parcelable.Creator<CleanupParams> CREATOR =
                new ParcelUtils.TypedParcelCreator<CleanupParams>(CleanupParams.class) {
                    @Override
                    protected CleanupParams createFromParcel(Parcel in, ClassLoader classLoader) {
                        // Reads the flags in the same order writeToParcel wrote them; any change
                        // to one order must be made in the other.
                        boolean clearFolders = ParcelUtils.readBoolean(in);
                        boolean clearAccounts = ParcelUtils.readBoolean(in);
                        boolean clearLocations = ParcelUtils.readBoolean(in);
                        boolean clearBookmarks = ParcelUtils.readBoolean(in);
                        return new CleanupParams(clearFolders, clearAccounts, clearLocations, clearBookmarks);
                    }

                };
    }

}
