/*
 * Opens the app's SQLite store, builds its schema and brings old versions up to date. onCreate
 * creates the tables, then the indices, then the vw_aie view. onUpgrade passes the version range
 * to UpgradeHelper. The table definitions come from TableMapper objects, which the getters create
 * on first use and keep in the fields. Callers get SqlDatabase wrappers from getWritableWrapper or
 * getReadableWrapper, which retry while the file is locked. NotifyObserversTask calls onChanged on
 * each registered DataObserver on an AsyncTask thread while holding the observers collection's
 * lock.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PersistentContext;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageStat;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.io.File;
import java.util.Iterator;

public final class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept so onUpgrade can pass it to UpgradeHelper, which reads the package name from it.
     */
    private Context context;
    /**
     * The same name given to SQLiteOpenHelper; the static getDatabasePath takes its own name
     * argument and does not read this field.
     */
    public String databaseName;
    /**
     * Mapper caches filled by the getters below. The generic type of each field, not its name,
     * tells which entity it maps; for example, usageTable holds the MobileNetwork mapper and
     * backfillTable the AppInstallationEvent mapper.
     */
    private TableMapper<App> appTable;
    private TableMapper<AppVersion> appVersionTable;
    private TableMapper<Usage> appInstallationTable;
    private TableMapper<PersistentContext> usageStatTable;
    private TableMapper<MobileNetwork> usageTable;
    private TableMapper<MobileSubscriber> mobileSubscriberTable;
    private TableMapper<PlanConfig> wifiNetworkTable;
    private TableMapper<WifiNetwork> planConfigTable;
    private TableMapper<ScreenSession> appEventTable;
    private TableMapper<ReporterCheckIn> appTagTable;
    private TableMapper<AppInstallationEvent> backfillTable;
    private TableMapper<UsageStat> appPackageTable;
    /**
     * Listeners that NotifyObserversTask calls. That task reads them while synchronized on this
     * collection, so other code touching it should lock the same object.
     */
    final EventListenerCollection<DataObserver> observers;
    /**
     * The left joins keep every installation event even when its app_version or app row is
     * missing; those columns then come back null. Each table's id is aliased as aie_id, av_id or
     * a_id so the three id columns stay apart. Rows are sorted newest timestamp first, then higher
     * event id, then package name from A to Z. IF NOT EXISTS makes a repeated run do nothing,
     * which is why both createViews and V590Upgrade can use this string.
     */
    public static String aieViewSql = "create view if not exists vw_aie as select aie.id as aie_id, aie.app_version_id, aie.event_type, aie.plan_config_id, aie.timestamp, av.id as av_id, av.app_id, av.installer_localized_display_name, av.installer_package, av.locale, av.localized_display_name, av.market_type, av.version_string, a.id as a_id, a.display_name, a.is_launcher, a.package_name, a.uid from app_installation_event aie left join app_version av on aie.app_version_id = av.id left join app a on av.app_id = a.id order by aie.timestamp desc, aie.id desc, a.package_name asc;";

    /**
     * Clearing the mapper fields lets each getter build its mapper on first call. SQLiteOpenHelper
     * does not open the file here; it opens it on the first getWritableDatabase or
     * getReadableDatabase call, which is when onCreate or onUpgrade runs.
     */
    public AppDatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
        this.appTable = null;
        this.appVersionTable = null;
        this.appInstallationTable = null;
        this.usageStatTable = null;
        this.usageTable = null;
        this.mobileSubscriberTable = null;
        this.wifiNetworkTable = null;
        this.planConfigTable = null;
        this.appEventTable = null;
        this.appTagTable = null;
        this.backfillTable = null;
        this.appPackageTable = null;
        this.observers = new EventListenerCollection<DataObserver>();
        Log2.d("PersistentStoreHelper", Log2.format("<--> PersistentStoreHelper(%s, %d)", databaseName, version));
        this.context = context;
        this.databaseName = databaseName;
    }

    /**
     * Builds the path as <dataDir>/databases/<name> from the package's ApplicationInfo, whether or
     * not the file exists yet. If the package lookup throws, the error is logged and null is
     * returned, so callers must check for null.
     */
    public static File getDatabasePath(Context context, String databaseName) {
        Log2.i("PersistentStoreHelper", "--> getDatabasePath()");
        File dbFile = null;
        String packageName = context.getPackageName();

        try {
            String dataDir = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.dataDir;
            String dbPath = String.format("%s/databases/%s", dataDir, databaseName);
            dbFile = new File(dbPath);
        } catch (Exception e) {
            Log2.i("PersistentStoreHelper", Log2.format("Package [%s] not found", packageName));
        } finally {
            Log2.i("PersistentStoreHelper", "<-- getDatabasePath()");
        }
        return dbFile;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log2.d("PersistentStoreHelper", "--> onCreate()");
        // SQLiteOpenHelper calls onCreate inside its own transaction, so the wrapper's execSql
        // runs each statement once, without its lock-retry loop.
        SqlDatabase db = new SqlDatabaseWrapper(sqLiteDatabase);
        // Tables come first because the indices and the view refer to them. Passing true also
        // creates the persistent_context table.
        this.createTables(db, true);
        createIndices(db);
        createViews(db);
        Log2.d("PersistentStoreHelper", "<-- onCreate()");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log2.d("PersistentStoreHelper", Log2.format("--> onUpgrade (oldVersion [%d], newVersion [%d]", oldVersion, newVersion));

        try {
            // A lower target version is logged and ignored, and the schema is left as it is.
            if (newVersion < oldVersion) {
                Log2.i("PersistentStoreHelper", "    Cannot downgrade database version");
                return;
            }

            UpgradeHelper.getInstance();
            // Failures here are logged and rethrown so the new version is not committed.
            UpgradeHelper.performIncrementalUpdates(this.context, new SqlDatabaseWrapper(sqLiteDatabase), oldVersion, newVersion);
        } catch (Exception e) {
            Log2.error("PersistentStoreHelper", "Could not upgrade database", e);
            throw new RuntimeException(e);
        } finally {
            Log2.d("PersistentStoreHelper", "<-- onUpgrade()");
        }
    }

    /**
     * Any failure is logged and not thrown, so onCreate still finishes even if the view could not
     * be created.
     */
    public static void createViews(SqlDatabase db) {
        Log2.i("PersistentStoreHelper", "--> createViews()");

        try {
            db.execSql(aieViewSql);
        } catch (Exception e) {
            Log2.i("PersistentStoreHelper", Log2.format("Failed to create view [%s]", e.getMessage()));
        } finally {
            Log2.i("PersistentStoreHelper", "<-- createViews()");
        }

    }

    /**
     * The statements run in order and the first failure skips the rest. None of them uses IF NOT
     * EXISTS, so on a store that already has usage_index the first statement throws and the other
     * three indices are never created.
     */
    public static void createIndices(SqlDatabase db) {
        Log2.i("PersistentStoreHelper", "--> createIndices()");

        try {
            db.execSql("CREATE INDEX `usage_index` ON `usage` ( `plan_config_id`, `usage_category`, `timestamp` )");
            db.execSql("CREATE UNIQUE INDEX `mobile_subscriber_index` ON `mobile_subscriber` ( `hashed_imsi` )");
            db.execSql("CREATE UNIQUE INDEX `wifi_network_unique_index` ON `wifi_network` ( `bssid`, `ssid` )");
            db.execSql("CREATE INDEX `usagestat_index` ON `usage_stat` ( `plan_config_id`, `app_version_id` )");
        } catch (Exception e) {
            Log2.i("PersistentStoreHelper", Log2.format("Failed to create index [%s]", e.getMessage()));
        } finally {
            Log2.i("PersistentStoreHelper", "<-- createIndices()");
        }

    }

    /**
     * Runs the mapper statements in this order and stops at the first failure, which is only
     * logged. The created flag adds the persistent_context table last.
     */
    public final void createTables(SqlDatabase db, boolean created) {
        Log2.i("PersistentStoreHelper", "--> createTables()");

        try {
            // Each getter builds its mapper on first use. The statements run in the order listed,
            // and any table created before a failure stays in place.
            db.execSql(this.getMobileNetworkTable().createTableSql());
            db.execSql(this.getMobileSubscriberTable().createTableSql());
            db.execSql(this.getPlanConfigTable().createTableSql());
            db.execSql(this.getAppTable().createTableSql());
            db.execSql(this.getAppVersionTable().createTableSql());
            db.execSql(this.getUsageTable().createTableSql());
            db.execSql(this.getWifiNetworkTable().createTableSql());
            db.execSql(this.getScreenSessionTable().createTableSql());
            db.execSql(this.getReporterCheckInTable().createTableSql());
            db.execSql(this.getUsageStatTable().createTableSql());
            db.execSql(this.getAppInstallationEventTable().createTableSql());

            if (created) {
                db.execSql(this.getPersistentContextTable().createTableSql());
            }
        } catch (Exception e) {
            Log2.i("PersistentStoreHelper", Log2.format("Failed to create table [%s]", e.getMessage()));
        } finally {
            Log2.i("PersistentStoreHelper", "<-- createTables()");
        }
    }

    /**
     * Lazy getter: builds the mapper from the entity class on the first call and returns the same
     * instance on every later call. The getters below follow the same pattern.
     */
    public final TableMapper<App> getAppTable() {
        if (this.appTable == null) {
            this.appTable = new TableMapper(App.class);
        }

        return this.appTable;
    }

    public final TableMapper<AppVersion> getAppVersionTable() {
        if (this.appVersionTable == null) {
            this.appVersionTable = new TableMapper(AppVersion.class);
        }

        return this.appVersionTable;
    }

    /**
     * Stores its mapper in usageTable, as the field's MobileNetwork type shows.
     */
    public final TableMapper<MobileNetwork> getMobileNetworkTable() {
        if (this.usageTable == null) {
            this.usageTable = new TableMapper(MobileNetwork.class);
        }

        return this.usageTable;
    }

    public final TableMapper<MobileSubscriber> getMobileSubscriberTable() {
        if (this.mobileSubscriberTable == null) {
            this.mobileSubscriberTable = new TableMapper(MobileSubscriber.class);
        }

        return this.mobileSubscriberTable;
    }

    /**
     * Stores its mapper in usageStatTable. createTables uses this mapper only when its flag is
     * true.
     */
    public final TableMapper<PersistentContext> getPersistentContextTable() {
        if (this.usageStatTable == null) {
            this.usageStatTable = new TableMapper(PersistentContext.class);
        }

        return this.usageStatTable;
    }

    public final TableMapper<PlanConfig> getPlanConfigTable() {
        if (this.wifiNetworkTable == null) {
            this.wifiNetworkTable = new TableMapper(PlanConfig.class);
        }

        return this.wifiNetworkTable;
    }

    public final TableMapper<Usage> getUsageTable() {
        if (this.appInstallationTable == null) {
            this.appInstallationTable = new TableMapper(Usage.class);
        }

        return this.appInstallationTable;
    }

    public final TableMapper<WifiNetwork> getWifiNetworkTable() {
        if (this.planConfigTable == null) {
            this.planConfigTable = new TableMapper(WifiNetwork.class);
        }

        return this.planConfigTable;
    }

    public final TableMapper<ReporterCheckIn> getReporterCheckInTable() {
        if (this.appTagTable == null) {
            this.appTagTable = new TableMapper(ReporterCheckIn.class);
        }

        return this.appTagTable;
    }

    public final TableMapper<ScreenSession> getScreenSessionTable() {
        if (this.appEventTable == null) {
            this.appEventTable = new TableMapper(ScreenSession.class);
        }

        return this.appEventTable;
    }

    public final TableMapper<AppInstallationEvent> getAppInstallationEventTable() {
        if (this.backfillTable == null) {
            this.backfillTable = new TableMapper(AppInstallationEvent.class);
        }

        return this.backfillTable;
    }

    public final TableMapper<UsageStat> getUsageStatTable() {
        if (this.appPackageTable == null) {
            this.appPackageTable = new TableMapper(UsageStat.class);
        }

        return this.appPackageTable;
    }

    /**
     * Loops with no upper limit while SQLiteDatabaseLockedException is thrown; attempt only
     * numbers the log lines. Any other exception escapes to the caller, including the
     * RuntimeException that onUpgrade throws when a migration fails on first open.
     */
    public final SqlDatabase getWritableWrapper() {
        int attempt = 0;
        SqlDatabaseWrapper wrapper;
        // Retry until the database is no longer locked
        do {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                wrapper = new SqlDatabaseWrapper(db);
                break;
            } catch (SQLiteDatabaseLockedException e) {
                Log2.e("PersistentStoreHelper", Strings2.format("getWritableDatabase() - SQLiteDatabaseLockedException (attempt %d): %s", ++attempt, e.getMessage()));
            }
        } while (true);

        return wrapper;
    }

    /**
     * Uses the same retry as getWritableWrapper. getReadableDatabase can also trigger onCreate or
     * onUpgrade on first open, so upgrade failures surface here too.
     */
    public final SqlDatabase getReadableWrapper() {
        int attempt = 0;
        SqlDatabaseWrapper wrapper;
        // Retry until the database is no longer locked
        do {
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                wrapper = new SqlDatabaseWrapper(db);
                break;
            } catch (SQLiteDatabaseLockedException e) {
                Log2.e("PersistentStoreHelper", Strings2.format("getReadableDatabase() - SQLiteDatabaseLockedException (attempt %d): %s", ++attempt, e.getMessage()));
            }
        } while (true);

        return wrapper;
    }

    /**
     * Background task that expects the helper as the first argument passed to execute, and whose
     * result is the number of observers it called.
     */
    public static final class NotifyObserversTask extends AsyncTask {
        private NotifyObserversTask() {
        }

        /**
         * Public entry to the private constructor; the byte value is ignored.
         */
        public NotifyObserversTask(byte unused) {
            this();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // Only objects[0] is read; if that argument is missing or is not a helper, this line
            // throws.
            return notifyObservers((AppDatabaseHelper) objects[0]);
        }

        /**
         * Calls onChanged on each observer in iteration order, on the AsyncTask worker thread, and
         * counts the calls. If one observer throws, the loop stops, the later observers are not
         * called and no count is returned. The monitor is held until the last callback returns, so
         * any code synchronizing on observers waits that long.
         */
        private static Integer notifyObservers(AppDatabaseHelper... params) {
            int count = 0;
            AppDatabaseHelper helper = params[0];
            synchronized (helper.observers) {
                Iterator iterator = helper.observers.iterator();

                while (iterator.hasNext()) {
                    DataObserver observer = (DataObserver) iterator.next();
                    observer.onChanged();
                    ++count;
                }

                return Integer.valueOf(count);
            }
        }
    }
}
