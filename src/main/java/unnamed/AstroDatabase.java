/*
 * Opens the app's SQLite database "astrodb" at schema version 16. On first use it creates the
 * extensions, directory-options and shortcut tables. Older files are migrated one step at a time.
 * onUpgrade has no break between cases, so entering at the stored version runs that step and every
 * later one, and each step relies on the earlier ones having run. onCreate does not write defaults
 * itself; it submits a reset job that writes them later, outside the create transaction.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.gui.ContentType;
import com.weltaza.astrq.module.dropbox.DropboxDatabase;
import com.weltaza.astrq.module.one_drive.OneDriveHelper;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.thumbnails.ThumbnailCache;

import java.io.File;

public class AstroDatabase extends SQLiteOpenHelper {
    public enum SortOrder {
        ASCENDING(" ASC"),
        DESCENDING(" DESC");

        public String value;

        SortOrder(String value) {
            this.value = value;
        }
    }

    /**
     * Returns the helper held by the application object instead of building a new one, so all
     * callers share one helper and its open connection.
     */
    public static final AstroDatabase getInstance() {
        return ASTRO.getInstance().getDatabase();
    }

    public AstroDatabase(Context context) {
        // Raising this version makes the framework call onUpgrade with the stored version; a new
        // migration needs a case for the previous top version placed above default so the
        // fall-through reaches it.
        super(context, "astrodb", null, 16);
    }

    /**
     * Copies the live database file into astro/backup on external storage under the name
     * astro_shortcuts.db; mkdirs creates the folder when it is missing.
     */
    public static void backupDatabase(Context app) {
        File destination = new File(Environment.getExternalStorageDirectory() + "/astro/backup");
        destination.mkdirs();
        destination = new File(destination, "astro_shortcuts.db");
        AppInfoUtil.copyFile(app.getDatabasePath("astrodb"), destination);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        Logger.notice(this, "Creating DB");
        db.execSQL("create table extensions "
                + "(_id INTEGER PRIMARY KEY"
                + " AUTOINCREMENT"
                + ",extension TEXT"
                + " UNIQUE"
                + ",mimetype TEXT"
                + ");");


        // The schemas for these two tables come from the classes that own their rows.
        db.execSQL(DirectoryOptions.Schema.CREATE_TABLE_SQL);
        db.execSQL(ShortcutManager.ShortcutSchema.CREATE_TABLE_SQL);

        // The reset job runs after creation through the job system; it drops the file-type tables
        // and writes default shortcuts.
        JobSender.sendSubmit(ASTRO.getInstance(), ResetDatabaseJob.createParams(), null);
    }

    /**
     * Execute all necessary steps to migrate database changes
     *
     * @param db         database
     * @param oldVersion old version
     * @param newVersion new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.notice(this, "Upgrading DB:" + oldVersion + "," + newVersion);
        // Example: a database at version 9 runs the OneDrive migration, then the shortcut init for
        // 10 and 11, then steps 12 through 15, then default. A database at version 3 starts at the
        // schema rebuild and runs everything below it.
        switch (oldVersion) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // wipe out old schema
                db.execSQL("drop table diropt ;");
                db.execSQL(DirectoryOptions.Schema.CREATE_TABLE_SQL);
                db.execSQL(ShortcutManager.ShortcutSchema.CREATE_TABLE_SQL);
                ShortcutManager.writeDefaults(db, true, true);

            case 6:
                ThumbnailCache.clear();

            case 7:
                ShortcutUpgrade.upgrade(db);


            case 8:
                SchemaUpgrade.upgradeTables(db);
                SchemaUpgrade.upgradeRows(db);

            case 9:
                OneDriveHelper.migrateSkydriveComponents(db);

            case 10:
            case 11:
                ShortcutManager.initShortcuts(ASTRO.getInstance(), db);

            case 12:
                ShortcutManager.fixNetworkIcons(db);
                ShortcutManager.markFacebookSignup(db);
                AstroPreferences prefs = AstroPreferences.getInstance();
                prefs.removeFacebookSearchTargets(db);

                DropboxDatabase.upgrade(db);

            case 13:
                // Clean up remains of "Files" search shortcut in the db
                for (Shortcut shortcut : ShortcutManager.getShortcutsDescending(
                        db, ShortcutBase.ShortcutType.SEARCH)) {
                    if (shortcut.getContentType() == ContentType.FILES) {
                        ShortcutManager.deleteShortcut(shortcut, db);
                    }
                }

            case 14:

                ShortcutManager.updateSearchShortcuts(db);

            case 15:
                // Remove Google Drive accounts

                AstroPreferences prefs1 = AstroPreferences.getInstance();

                // For each account shortcut whose URI scheme contains "googledrive", deletes the
                // shortcut and removes its URI from the search targets. Preferences are saved once
                // after the loop so that the removals persist.
                for (Shortcut account : ShortcutManager
                        .queryShortcutList(
                                db, SortOrder.DESCENDING,
                                new ShortcutBase.ShortcutType[]{ShortcutBase.ShortcutType.ACCOUNT})) {
                    if (account.getUri().getScheme().contains("googledrive")) {
                        ShortcutManager.deleteShortcut(account, db);
                        prefs1.searchTargets.remove(account.getUri());
                    }
                }

                prefs1.savePreferences();

            default:
                break;
        }
    }

    @Override
    protected void finalize() {
        close();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

}
