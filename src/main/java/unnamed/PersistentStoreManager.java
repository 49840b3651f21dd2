package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.SparseArray;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PersistentContext;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageCategory;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageStat;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements UsageStore as a lazily created singleton. Neither public field is assigned anywhere
 * in this class, so whoever obtains the instance must set daoProvider before any store call, and
 * subscriberSource before any check-in is created; without that, the first database access
 * dereferences null.
 */
public final class PersistentStoreManager implements UsageStore {

    private static final String LOGGER_TAG = "PersistentStoreManager";
    /**
     * Shared instance. getInstance creates it on demand and stop clears it, so the first
     * getInstance after stop builds a fresh object whose public fields are unset again.
     */
    private static PersistentStoreManager instance = null;

    /**
     * Fixed app column list, used instead of the table mapper's names for plain app queries and
     * joins. ColumnHelper.addColumns turns each name into a prefixed alias such as
     * app_package_name, which is the name cursorToApp looks up.
     */
    private String[] appColumns = { "id", "display_name", "package_name", "uid" };

    /**
     * Fixed app_version column list. appVersionColumnList pairs it with appColumns so that
     * cursorToAppVersion finds app_version_* and app_* aliases together in one joined row.
     */
    private String[] appVersionColumns = { "id", "app_id", "version_string", "localized_display_name", "locale",
            "market_type", "installer_package", "installer_localized_display_name" };

    /**
     * Database helper: source of the writable and readable wrappers, of each table's mapper, and
     * of the observer registry used by addListener and removeListener.
     */
    public AppDatabaseHelper daoProvider;
    /**
     * Supplies the current mobile subscriber binding that every new reporter check-in is attached
     * to.
     */
    public ServiceHost subscriberSource;

    private PersistentStoreManager() {
        super();
    }

    /**
     * Synchronized on the class, as is the reset in stop, so two threads racing on first use still
     * receive the same single instance.
     */
    public static synchronized PersistentStoreManager getInstance() {
        if (null == instance) {
            Logger.info(LOGGER_TAG, "<--> getInstance(++ CREATED ++)");
            instance = new PersistentStoreManager();
        }

        return instance;
    }

    /**
     * Only drops the shared reference; nothing is closed here, and code still holding the old
     * instance can keep calling it.
     */
    public static void stop() {
        Logger.info(LOGGER_TAG, "--> stop()");

        // Reset the singleton instance
        synchronized (PersistentStoreManager.class) {
            instance = null;
        }

        Logger.info(LOGGER_TAG, "<-- stop()");
    }

    @Override()
    public final AppDatabaseHelper getHelper() {
        return daoProvider;
    }

    @Override()
    public final void flush() {
        DbTrimHelper.getInstance();
        DbTrimHelper.performAsyncTrim(this);
    }

    /**
     * Every column the mobile_network mapper reports, each aliased with the mobile_network prefix
     * that cursorToMobileNetwork reads back.
     */
    private List<String> mobileNetworkColumns() {
        ArrayList<String> columns = new ArrayList<>();
        ColumnHelper.addColumns(columns, "mobile_network", daoProvider.getMobileNetworkTable().getColumnNames());

        return columns;
    }

    /**
     * Builds a MobileNetwork from the current row by its prefixed column names. It is also applied
     * to joined subscriber, plan and check-in rows, where the mobile_network_* aliases sit beside
     * the other tables' columns.
     */
    private MobileNetwork cursorToMobileNetwork(final Cursor cursor) {
        MobileNetwork network = new MobileNetwork();

        daoProvider.getMobileNetworkTable().readFromCursor(network, cursor, true);

        return network;
    }

    private ContentValues mobileNetworkToValues(MobileNetwork aMobileNetwork) {
        return daoProvider.getMobileNetworkTable().toContentValues(aMobileNetwork);
    }

    @Override()
    public final boolean createMobileNetwork(MobileNetwork network) {
        boolean success = false;
        SqlDatabase db = daoProvider.getWritableWrapper();

        long insertedId = db.insert("mobile_network", mobileNetworkToValues(network));

        if (insertedId > -1) {
            network.id = (int) insertedId;
            success = true;
        }

        return success;
    }

    @Override()
    public final boolean updateMobileNetwork(MobileNetwork network) {
        SqlDatabase db = daoProvider.getWritableWrapper();

        ContentValues values = mobileNetworkToValues(network);

        String where = "id = ?";
        String[] whereArgs = new String[] { String.valueOf(network.id) };

        long updated = db.update("mobile_network", values, where, whereArgs);

        return updated >= 0;
    }

    /**
     * Returns only the networks that at least one usage row references within the window;
     * fetchRawUsage turns them into an id lookup. Errors are logged and the networks read before
     * the failure are returned.
     */
    private List<MobileNetwork> fetchAllMobileNetworksForReporting(long start, long end) {
        Cursor cursor = null;
        List<MobileNetwork> networks = new ArrayList<MobileNetwork>();

        try {
            // start and end are longs concatenated into the SQL text. The window is half-open:
            // start=1000 and end=2000 take timestamps 1000 through 1999.
            String nestedQuery = "SELECT DISTINCT mobile_network_id FROM usage"
                    + " WHERE timestamp >= " + start + " AND timestamp < " + end;

            String selection = "id IN (" + nestedQuery + ")";

            List<String> columns = mobileNetworkColumns();

            // Build SQL statement
            cursor = daoProvider.getReadableWrapper().query("mobile_network",
                    columns.toArray(new String[columns.size()]), selection, null, null);

            // moveToFirst is false on an empty result, so the do/while body runs only when there
            // is at least one row; the same guard precedes every read loop in this class.
            if (cursor.moveToFirst()) {
                do {
                    MobileNetwork network = cursorToMobileNetwork(cursor);
                    networks.add(network);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchAllMobileNetworksForReporting()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return networks;
    }

    @Override()
    public final MobileNetwork fetchMobileNetworkByMccMnc(final String mobileCountryCode, final String mobileNetworkCode) {
        MobileNetwork mobileNetwork = null;
        Cursor cursor = null;

        try {
            // Build SQL statement
            List<String> columnList = mobileNetworkColumns();
            String[] columns = columnList.toArray(new String[columnList.size()]);

            String sql = "mobile_network.mcc = ? AND mobile_network.mnc = ?";

            String[] args = new String[] { mobileCountryCode, mobileNetworkCode };

            cursor = daoProvider.getReadableWrapper().query("mobile_network", columns, sql, args, null, null, "1");

            if (cursor.moveToFirst()) {
                mobileNetwork = cursorToMobileNetwork(cursor);
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchMobileNetworkByMccMnc()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mobileNetwork;
    }

    /**
     * FROM clause for subscriber reads: mobile_subscriber followed by ColumnHelper.outerJoin to
     * mobile_network on mobile_network_id. cursorToMobileSubscriber only builds the network when
     * the subscriber's stored network id is above 0.
     */
    private static String mobileSubscriberJoin() {
        StringBuilder joins = new StringBuilder();

        joins.append("mobile_subscriber").append(" ");

        joins.append(ColumnHelper.outerJoin("mobile_subscriber", "mobile_network_id", "mobile_network", "id"));

        return joins.toString();
    }

    /**
     * Prefixed columns for both tables of mobileSubscriberJoin, so one row holds the subscriber
     * and its network side by side.
     */
    private List<String> mobileSubscriberColumns() {
        ArrayList<String> columns = new ArrayList<String>();

        ColumnHelper.addColumns(columns, "mobile_subscriber", daoProvider.getMobileSubscriberTable().getColumnNames());
        ColumnHelper.addColumns(columns, "mobile_network", daoProvider.getMobileNetworkTable().getColumnNames());

        return columns;
    }

    /**
     * Reads the subscriber, then attaches a network built from the same row only when
     * mobile_subscriber_mobile_network_id is above 0; for 0 or less, mobileNetwork is left as a
     * new MobileSubscriber has it.
     */
    private MobileSubscriber cursorToMobileSubscriber(final Cursor cursor) {
        MobileSubscriber mobileSubscriber = new MobileSubscriber();

        daoProvider.getMobileSubscriberTable().readFromCursor(mobileSubscriber, cursor, true);

        int mobileNetworkId = cursor.getInt(cursor.getColumnIndex("mobile_subscriber_mobile_network_id"));

        if (mobileNetworkId > 0) {
            mobileSubscriber.mobileNetwork = cursorToMobileNetwork(cursor);
        }

        return mobileSubscriber;
    }

    /**
     * Mapper values plus the foreign key. mobile_network_id comes from the attached network's
     * current id, so that network must already be saved, with its id assigned, when this runs;
     * without a network the key is not put here.
     */
    private ContentValues mobileSubscriberToValues(MobileSubscriber mobileSubscriber) {
        ContentValues values = daoProvider.getMobileSubscriberTable().toContentValues(mobileSubscriber);
        MobileNetwork mobileNetwork = mobileSubscriber.mobileNetwork;

        if (mobileNetwork != null) {
            values.put("mobile_network_id", mobileNetwork.id);
        }

        return values;
    }

    @Override()
    public final boolean createMobileSubscriber(MobileSubscriber subscriber, boolean createDefaultPlans) {
        SqlDatabase db = daoProvider.getWritableWrapper();
        boolean isTransactionOnGoing = db.inTransaction();
        boolean isTransactionStartedByThisMethod = !isTransactionOnGoing;
        boolean success = false;

        if (isTransactionStartedByThisMethod) {
            db.beginTransaction();
        }

        // Stays true when there is no network to save, so the subscriber insert still runs.
        boolean createdOrUpdatePlanConfigSuccessful = true;

        if (null != subscriber.mobileNetwork) {
            // Check if mobile network is new or updated
            createdOrUpdatePlanConfigSuccessful = (0 == subscriber.mobileNetwork.id)
                    ? createMobileNetwork(subscriber.mobileNetwork)
                    : updateMobileNetwork(subscriber.mobileNetwork);
        }

        if (createdOrUpdatePlanConfigSuccessful) {
            ContentValues values = mobileSubscriberToValues(subscriber);

            long insertedId = db.insert("mobile_subscriber", values);

            if (insertedId > -1) {
                subscriber.id = (int) insertedId;
                success = true;

                // fetchPlansForMobileSubscriber inserts any of the four default plans this
                // subscriber lacks. Because subscriber.id is set by now, those defaults go through
                // updateMobileSubscriber rather than creating a second subscriber row. Its
                // returned list is not used here; only the inserted rows matter.
                if (createDefaultPlans) {
                    fetchPlansForMobileSubscriber(subscriber);
                }

                if (isTransactionStartedByThisMethod) {
                    db.setTransactionSuccessful();
                }
            }
        }

        // Reached on every path, so after a failed network save or subscriber insert the
        // transaction this method began is ended without having been marked successful.
        if (isTransactionStartedByThisMethod) {
            db.endTransaction();
        }

        return success;
    }

    @Override()
    public final boolean updateMobileSubscriber(MobileSubscriber subscriber) {
        SqlDatabase db = daoProvider.getWritableWrapper();
        boolean success = false;
        boolean isTransactionOnGoing = db.inTransaction();
        boolean isTransactionStartedByThisMethod = !isTransactionOnGoing;

        if (isTransactionStartedByThisMethod) {
            db.beginTransaction();
        }

        boolean createdOrUpdatePlanConfigSuccessful = true;

        if (null != subscriber.mobileNetwork) {
            // Check if mobile network is new or updated
            createdOrUpdatePlanConfigSuccessful = (0 == subscriber.mobileNetwork.id)
                    ? createMobileNetwork(subscriber.mobileNetwork)
                    : updateMobileNetwork(subscriber.mobileNetwork);
        }

        if (createdOrUpdatePlanConfigSuccessful) {
            ContentValues values = mobileSubscriberToValues(subscriber);
            String where = "id = ?";
            String[] whereArgs = new String[] { String.valueOf(subscriber.id) };
            long updated = db.update("mobile_subscriber", values, where, whereArgs);

            if (updated > -1) {
                success = true;

                if (isTransactionStartedByThisMethod) {
                    db.setTransactionSuccessful();
                }
            }
        }

        if (isTransactionStartedByThisMethod) {
            db.endTransaction();
        }

        return success;
    }

    @Override()
    public final List<MobileSubscriber> fetchAllMobileSubscribers() {
        Cursor cursor = null;
        List<MobileSubscriber> subscribers = new ArrayList<MobileSubscriber>();
        MobileSubscriber subscriber;

        try {
            // Build SQL statement
            List<String> columnList = mobileSubscriberColumns();
            String[] columns = columnList.toArray(new String[columnList.size()]);

            // Get mobile subscribers
            cursor = daoProvider.getReadableWrapper().query(mobileSubscriberJoin(), columns, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    subscriber = cursorToMobileSubscriber(cursor);
                    subscribers.add(subscriber);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchAllMobileSubscribers()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return subscribers;
    }

    @Override()
    public final MobileSubscriber fetchMobileSubscriber(final String hashedImsi) {
        MobileSubscriber subscriber = null;
        Cursor cursor = null;

        try {
            // Build SQL statement
            List<String> columnList = mobileSubscriberColumns();
            String[] columns = columnList.toArray(new String[columnList.size()]);

            String sql = "mobile_subscriber.hashed_imsi = ?";

            String[] args = new String[] { hashedImsi };

            cursor = daoProvider.getReadableWrapper().query(mobileSubscriberJoin(), columns, sql, args, null, null, "1");

            if (cursor.moveToFirst()) {
                subscriber = cursorToMobileSubscriber(cursor);
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchMobileSubscriber()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return subscriber;
    }

    /**
     * FROM clause chaining plan_config to mobile_subscriber and mobile_subscriber to
     * mobile_network, both via ColumnHelper.leftJoin, so one row carries a plan, its subscriber
     * and that subscriber's network.
     */
    private static String planConfigJoin() {
        StringBuilder joins = new StringBuilder();

        joins.append("plan_config").append(" ");

        joins.append(ColumnHelper.leftJoin("plan_config", "mobile_subscriber_id",
                "mobile_subscriber", "id")).append(" ");

        joins.append(ColumnHelper.leftJoin("mobile_subscriber", "mobile_network_id",
                "mobile_network", "id"));

        return joins.toString();
    }

    /**
     * Prefixed columns for all three tables of planConfigJoin, in the order plan, subscriber,
     * network.
     */
    private List<String> planConfigColumns() {
        ArrayList<String> columns = new ArrayList<String>();

        ColumnHelper.addColumns(columns, "plan_config", daoProvider.getPlanConfigTable().getColumnNames());
        ColumnHelper.addColumns(columns, "mobile_subscriber", daoProvider.getMobileSubscriberTable().getColumnNames());
        ColumnHelper.addColumns(columns, "mobile_network", daoProvider.getMobileNetworkTable().getColumnNames());

        return columns;
    }

    /**
     * Builds the plan and, when plan_config_mobile_subscriber_id is above 0, its subscriber and
     * that subscriber's network from the same row. plan_mode_type and usage_category are then set
     * explicitly. usage_category is stored as the enum's name (see the default insert below), so
     * valueOf turns "Data" back into UsageCategory.Data and throws for a string no constant has,
     * or for null.
     */
    private PlanConfig cursorToPlanConfig(final Cursor cursor) {
        PlanConfig config = new PlanConfig();

        daoProvider.getPlanConfigTable().readFromCursor(config, cursor, true);

        int mobileSubscriberId = cursor.getInt(cursor.getColumnIndex("plan_config_mobile_subscriber_id"));

        if (mobileSubscriberId > 0) {
            config.mobileSubscriber = cursorToMobileSubscriber(cursor);
        }

        config.planModeType = cursor.getString(cursor.getColumnIndex("plan_config_plan_mode_type"));

        config.usageCategory = UsageCategory.valueOf(cursor.getString(cursor.getColumnIndex("plan_config_usage_category")));

        return config;
    }

    /**
     * Adds a default to defaultConfigs only when configs holds no plan with the same mode type and
     * roaming flag. Example: configs with (Mobile, false) and (Wifi, false) make the (Mobile,
     * false) call add nothing but the (Roaming, true) call add a default. Each default is a Data
     * plan bound to the given subscriber, without an id until inserted. The check calls equals on
     * each stored planModeType, so a stored plan with a null type makes this throw.
     */
    private static void addDefaultPlan(List<PlanConfig> configs, List<PlanConfig> defaultConfigs,
            MobileSubscriber subscriber, final String modeType, boolean isRoaming) {
        boolean isDefaultExist = false;

        for (PlanConfig config : configs) {
            if (config.planModeType.equals(modeType) && config.isRoaming == isRoaming) {
                isDefaultExist = true;
                break;
            }
        }

        if (!isDefaultExist) {
            PlanConfig _default = new PlanConfig();

            _default.planModeType = modeType;
            _default.mobileSubscriber = subscriber;
            _default.usageCategory = UsageCategory.Data;
            _default.isRoaming = isRoaming;
            defaultConfigs.add(_default);
        }
    }

    /**
     * Loads one plan with its subscriber and network by id, or returns null when absent or on
     * error. The reporting fetches call it once for each plan id they have not yet cached.
     */
    private PlanConfig fetchPlanConfig(final int planConfigId) {
        PlanConfig config = null;
        Cursor cursor = null;

        try {
            // Build SQL statement
            List<String> columnList = planConfigColumns();
            String[] columns = columnList.toArray(new String[columnList.size()]);

            String sql = "plan_config.id = ?";

            String[] args = new String[] { String.valueOf(planConfigId) };

            cursor = daoProvider.getReadableWrapper().query(planConfigJoin(), columns, sql, args, null);

            if (cursor.moveToFirst()) {
                config = cursorToPlanConfig(cursor);
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchPlanConfig()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return config;
    }

    @Override()
    public final List<PlanConfig> fetchAllPlans() {
        Cursor cursor = null;
        List<PlanConfig> configs = new ArrayList<PlanConfig>();
        PlanConfig config;

        try {
            // Build SQL statement
            List<String> columnList = planConfigColumns();
            String[] columns = columnList.toArray(new String[columnList.size()]);

            cursor = daoProvider.getReadableWrapper().query(planConfigJoin(), columns, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    config = cursorToPlanConfig(cursor);
                    configs.add(config);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchAllPlans()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return configs;
    }

    @Override()
    public final List<PlanConfig> fetchPlansForMobileSubscriber(final MobileSubscriber mobileSubscriber) {
        List<PlanConfig> configs = new ArrayList<PlanConfig>();
        PlanConfig config;
        Cursor cursor = null;
        SqlDatabase db = daoProvider.getWritableWrapper();
        boolean isTransactionOnGoing = db.inTransaction();
        boolean isTransactionStartedByThisMethod = !isTransactionOnGoing;

        if (isTransactionStartedByThisMethod) {
            db.beginTransaction();
        }

        try {
            // Build SQL statement
            List<String> columnList = planConfigColumns();
            String[] columns = columnList.toArray(new String[columnList.size()]);

            String sql = "plan_config.mobile_subscriber_id = ?";

            String[] args = new String[] { String.valueOf(mobileSubscriber.id) };

            cursor = daoProvider.getReadableWrapper().query(planConfigJoin(), columns, sql, args, null);

            if (cursor.moveToFirst()) {
                do {
                    config = cursorToPlanConfig(cursor);
                    configs.add(config);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchPlansForMobileSubscriber()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<PlanConfig> defaultConfigs = new ArrayList<PlanConfig>();

        // The four combinations checked are Mobile without roaming, Roaming with roaming, and Wifi
        // without and with roaming. A subscriber with no stored plans gets all four, each inserted
        // below and appended after the stored ones.
        addDefaultPlan(configs, defaultConfigs, mobileSubscriber, "Mobile", false);
        addDefaultPlan(configs, defaultConfigs, mobileSubscriber, "Roaming", true);
        addDefaultPlan(configs, defaultConfigs, mobileSubscriber, "Wifi", false);
        addDefaultPlan(configs, defaultConfigs, mobileSubscriber, "Wifi", true);

        if (defaultConfigs.size() > 0) {
            for (PlanConfig defaultConfig : defaultConfigs) {
                // Each default re-checks for an open transaction: it begins one only when none is
                // open, and in that case marks it successful only after this default's insert
                // succeeds.
                SqlDatabase defaultDb = daoProvider.getWritableWrapper();
                boolean isDefaultTransactionOnGoing = defaultDb.inTransaction();
                boolean isDefaultTransactionStartedByThisMethod = !isDefaultTransactionOnGoing;

                if (isDefaultTransactionStartedByThisMethod) {
                    defaultDb.beginTransaction();
                }

                boolean createdOrUpdateSuccessful = true;

                if (null != defaultConfig.mobileSubscriber) {
                    // Check if mobile subscriber is new or updated
                    createdOrUpdateSuccessful = (0 == defaultConfig.mobileSubscriber.id) ? createMobileSubscriber(
                            defaultConfig.mobileSubscriber, false) : updateMobileSubscriber(defaultConfig.mobileSubscriber);
                }

                if (createdOrUpdateSuccessful) {
                    // usage_category is written as the enum's name, which cursorToPlanConfig reads
                    // back with valueOf; the usage table, by contrast, stores the ordinal.
                    ContentValues values = daoProvider.getPlanConfigTable().toContentValues(defaultConfig);

                    values.put("mobile_subscriber_id", defaultConfig.mobileSubscriber.id);
                    values.put("plan_mode_type", defaultConfig.planModeType);
                    values.put("usage_category", defaultConfig.usageCategory.name());

                    long insertedId = defaultDb.insert("plan_config", values);

                    if (insertedId > -1) {
                        // The new id is written back so the returned config can be referenced by
                        // usage rows. A failed insert leaves the id unchanged, and the config is
                        // still appended to the returned list.
                        defaultConfig.id = (int) insertedId;

                        if (isDefaultTransactionStartedByThisMethod) {
                            defaultDb.setTransactionSuccessful();
                        }
                    }
                }

                if (isDefaultTransactionStartedByThisMethod) {
                    defaultDb.endTransaction();
                }
            }
        }

        // Defaults follow the stored plans in the order Mobile, Roaming, Wifi non-roaming, Wifi
        // roaming, minus those that already existed.
        configs.addAll(defaultConfigs);

        // This outer transaction is marked successful unconditionally; only a per-default
        // transaction opened in the loop depends on its own insert.
        if (isTransactionStartedByThisMethod) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return configs;
    }

    /**
     * Reads an App from prefixed aliases; a NULL column leaves that field as new App() set it.
     * Callers supply these four aliases either through ColumnHelper.addColumns over appColumns or
     * through explicit AS clauses in raw SQL.
     */
    private static App cursorToApp(final Cursor cursor) {
        int appIdIndex = cursor.getColumnIndex("app_id");
        int packageNameIndex = cursor.getColumnIndex("app_package_name");
        int displayNameIndex = cursor.getColumnIndex("app_display_name");
        int uidIndex = cursor.getColumnIndex("app_uid");

        App app = new App();

        if (!cursor.isNull(appIdIndex)) {
            app.id = cursor.getInt(appIdIndex);
        }

        if (!cursor.isNull(packageNameIndex)) {
            app.packageName = cursor.getString(packageNameIndex);
        }

        if (!cursor.isNull(displayNameIndex)) {
            app.displayName = cursor.getString(displayNameIndex);
        }

        if (!cursor.isNull(uidIndex)) {
            app.uid = cursor.getInt(uidIndex);
        }

        return app;
    }

    private ContentValues appToValues(App app) {
        return daoProvider.getAppTable().toContentValues(app);
    }

    @Override()
    public final boolean updateApp(App app) {
        SqlDatabase db = daoProvider.getWritableWrapper();

        ContentValues values = appToValues(app);

        String where = "id = ?";
        String[] whereArgs = new String[] { String.valueOf(app.id) };

        long updated = db.update("app", values, where, whereArgs);

        return updated >= 0;
    }

    @Override()
    public final List<App> fetchAllApps(MonitorStatus monitorStatus) throws EngineException {
        Cursor cursor = null;
        List<App> apps = new ArrayList<>();
        App app;

        try {
            // Build SQL statement
            List<String> columnsList = new ArrayList<>();
            ColumnHelper.addColumns(columnsList, "app", appColumns);

            String[] columns = columnsList.toArray(new String[columnsList.size()]);

            cursor = daoProvider.getReadableWrapper().query("app", columns, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    // Stop when the engine is cancelled
                    if ((null != monitorStatus) && monitorStatus.isActive()) {
                        throw new EngineException("Engine is cancelled - Stop fetching apps");
                    }

                    app = cursorToApp(cursor);
                    apps.add(app);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchAllApps()" + exception.getMessage());

            if (exception instanceof EngineException) {
                throw exception;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return apps;
    }

    @Override()
    public final List<App> fetchAllReportableAppsSortedByPackageName(MonitorStatus monitorStatus) throws EngineException {
        Cursor cursor = null;
        List<App> apps = new ArrayList<>();
        App app;

        try {
            String appglobalSelectColumns =
                    "a.package_name AS app_package_name," +
                            "a.uid AS app_uid, " +
                            "a.display_name AS app_display_name, " +
                            "a.is_launcher AS app_is_launcher, " +
                            "a.id AS app_id ";

            // Build SQL statement
            String sql = "SELECT " +
                    appglobalSelectColumns +
                    "FROM " +
                    "app_version av, app a " +
                    "WHERE " +
                    "a.id = av.app_id " +
                    "AND av.market_type > 0 " +
                    "AND av.market_type < 5 " +
                    "GROUP BY av.app_id " +
                    "ORDER BY a.package_name;";

            cursor = daoProvider.getReadableWrapper().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    // Stop when the engine is cancelled
                    if ((null != monitorStatus) && monitorStatus.isActive()) {
                        throw new EngineException("Engine is cancelled - Stop fetching reportable apps");
                    }

                    app = cursorToApp(cursor);
                    apps.add(app);
                } while (cursor.moveToNext());
            }

            Logger.info(
                    LOGGER_TAG, Logger.format("<--> fetchAllReportableAppsSortedByPackageName([%d])", apps.size())
            );
        } catch (Exception exception) {
            Logger.warn(LOGGER_TAG, Logger.format("<--> fetchAllReportableAppsSortedByPackageName(error [%s])", exception.getMessage()));

            // Only the cancellation exception leaves this method; other failures end here after
            // the warning, and the apps read so far are returned.
            if (exception instanceof EngineException) {
                throw exception;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return apps;
    }

    /**
     * FROM clause for version reads: app_version joined to app through ColumnHelper.innerJoin on
     * app_id.
     */
    private static String appVersionJoin() {
        StringBuilder joins = new StringBuilder();

        joins.append("app_version").append(" ");

        joins.append(ColumnHelper.innerJoin("app_version", "app_id", "app", "id"));

        return joins.toString();
    }

    /**
     * app_version columns first, then app columns, both prefixed, so app_version.id reads back as
     * app_version_id and app.id as app_id, the names cursorToAppVersion uses.
     */
    private List<String> appVersionColumnList() {
        ArrayList<String> columns = new ArrayList<>();

        ColumnHelper.addColumns(columns, "app_version", appVersionColumns);
        ColumnHelper.addColumns(columns, "app", appColumns);

        return columns;
    }

    /**
     * Fills an AppVersion from app_version_* aliases, skipping NULL columns: market_type goes
     * through onCode and installer_package through onMessage, and localized display names are not
     * read by this method. The App is attached only when app_id is non-null and above 0.
     */
    private static AppVersion cursorToAppVersion(final Cursor cursor) {
        int appIdIndex = cursor.getColumnIndex("app_id");
        int appVersionIdIndex = cursor.getColumnIndex("app_version_id");
        int versionStringIndex = cursor.getColumnIndex("app_version_version_string");
        cursor.getColumnIndex("app_version_localized_display_name");
        int localeIndex = cursor.getColumnIndex("app_version_locale");
        int marketTypeIndex = cursor.getColumnIndex("app_version_market_type");
        int installerPackageIndex = cursor.getColumnIndex("app_version_installer_package");
        cursor.getColumnIndex("app_version_installer_localized_display_name");

        AppVersion appVersion = new AppVersion();

        if (!cursor.isNull(appVersionIdIndex)) {
            appVersion.id = cursor.getInt(appVersionIdIndex);
        }

        if (!cursor.isNull(versionStringIndex)) {
            appVersion.setVersionString(cursor.getString(versionStringIndex));
        }

        if (!cursor.isNull(localeIndex)) {
            appVersion.setLocale(cursor.getString(localeIndex));
        }

        if (!cursor.isNull(marketTypeIndex)) {
            appVersion.onCode(cursor.getInt(marketTypeIndex));
        }

        if (!cursor.isNull(installerPackageIndex)) {
            appVersion.onMessage(cursor.getString(installerPackageIndex));
        }

        if ((!cursor.isNull(appIdIndex)) && (cursor.getInt(appIdIndex) > 0)) {
            App app = cursorToApp(cursor);

            appVersion.setApp(app);
        }

        return appVersion;
    }

    @Override()
    public final boolean createAppVersion(AppVersion appVersion) {
        SqlDatabase db = daoProvider.getWritableWrapper();
        boolean isTransactionOnGoing = db.inTransaction();
        boolean isTransactionStartedByThisMethod = !isTransactionOnGoing;
        boolean success = false;

        if (isTransactionStartedByThisMethod) {
            db.beginTransaction();
        }

        boolean appCreatedOrUpdateSuccessful;

        if (null != appVersion.app) {
            // Check if app is new or updated
            if (0 != appVersion.app.id) {
                appCreatedOrUpdateSuccessful = updateApp(appVersion.app);
            } else {
                App app = appVersion.app;
                long insertedAppId = daoProvider.getWritableWrapper().insert("app", appToValues(app));

                // An app insert result of -1 or lower marks failure; the version insert is skipped
                // and a transaction begun here ends without being marked successful.
                if (insertedAppId <= -1) {
                    appCreatedOrUpdateSuccessful = false;
                } else {
                    app.id = (int) insertedAppId;
                    appCreatedOrUpdateSuccessful = true;
                }
            }
        } else {
            appCreatedOrUpdateSuccessful = true;
        }

        if (appCreatedOrUpdateSuccessful) {
            ContentValues values = daoProvider.getAppVersionTable().toContentValues(appVersion);
            values.put("app_id", appVersion.app.id);
            values.put("market_type", appVersion.marketType);

            long insertedId = db.insert("app_version", values);

            if (insertedId > -1) {
                appVersion.id = (int) insertedId;
                success = true;

                if (isTransactionStartedByThisMethod) {
                    db.setTransactionSuccessful();
                }
            }
        }

        if (isTransactionStartedByThisMethod) {
            db.endTransaction();
        }

        return success;
    }

    @Override()
    public final void beginTransaction() {
        daoProvider.getWritableWrapper().beginTransaction();
    }

    @Override()
    public final void endTransaction() {
        daoProvider.getWritableWrapper().endTransaction();
    }

    @Override()
    public final void setTransactionSuccessful() {
        daoProvider.getWritableWrapper().setTransactionSuccessful();
    }

    /**
     * Loads one version with its app. Ids of 0 or less return null without running a query, as do
     * no match and any error.
     */
    private AppVersion fetchAppVersion(final int appVersionId) {
        AppVersion appVersion = null;
        Cursor cursor = null;
        List<String> columnList;

        if (appVersionId > 0) {
            try {
                columnList = appVersionColumnList();

                // Build SQL statement
                String[] columns = (columnList.toArray(new String[columnList.size()]));

                String sql = "app_version.id = ?";

                String[] args = new String[] { String.valueOf(appVersionId) };

                cursor = daoProvider.getReadableWrapper().query(
                        appVersionJoin(), columns, sql, args, null, null, "1"
                );

                if (cursor.moveToFirst()) {
                    appVersion = cursorToAppVersion(cursor);
                }
            } catch (Exception exception) {
                Logger.info(LOGGER_TAG, "fetchAppVersion()" + exception.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return appVersion;
    }

    @Override()
    public final List<AppVersion> fetchAllDistinctAppVersions() {
        Cursor cursor = null;
        List<AppVersion> appVersions = new ArrayList<>();
        AppVersion appVersion;

        try {
            List<String> columnList = appVersionColumnList();

            columnList.add("MIN(app_version.id)");

            // Build SQL statement
            String[] columns = (columnList.toArray(new String[columnList.size()]));

            String groupBy = ColumnHelper.qualifiedColumns(
                    "app_version",
                    new String[] { "version_string", "app_id", "locale", "market_type", "installer_package" }
            );

            cursor = daoProvider.getReadableWrapper().query(appVersionJoin(), columns, null, null, groupBy);

            if (cursor.moveToFirst()) {
                do {
                    appVersion = cursorToAppVersion(cursor);
                    appVersions.add(appVersion);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchAllDistinctAppVersions()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appVersions;
    }

    @Override()
    public final List<AppVersion> fetchAllAppVersions(long start, long end, MonitorStatus monitorStatus) throws EngineException {
        List<AppVersion> appVersions = new ArrayList<>();
        Cursor cursor = null;

        try {
            // App versions that were used within the period
            String nestedQuery = "SELECT DISTINCT app_version_id FROM usage"
                    + " WHERE timestamp >= " + start
                    + " AND timestamp < " + end;

            // Also include app versions that have installation events
            String selection = "app_version.id IN (" + nestedQuery + ") "
                    + "OR app_version.id IN ("
                    + "SELECT DISTINCT app_version_id FROM app_installation_event"
                    + ")";

            List<String> columnList = appVersionColumnList();

            // Build SQL statement
            String[] columns = (columnList.toArray(new String[columnList.size()]));

            cursor = daoProvider.getReadableWrapper().query(appVersionJoin(), columns, selection, null, null);

            if (cursor.moveToFirst()) {
                do {
                    // Stop when the engine is cancelled
                    if ((null != monitorStatus) && monitorStatus.isActive()) {
                        throw new EngineException("Engine is cancelled - Stop fetching app versions");
                    }

                    appVersions.add(cursorToAppVersion(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.warn(LOGGER_TAG, Logger.format("<--> fetchAllAppVersions(error [%s])", exception.getMessage()));

            appVersions = new ArrayList<>();

            if (exception instanceof EngineException) {
                throw exception;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appVersions;
    }

    @Override()
    public final List<AppVersion> fetchLatestVersionsForAllApps() {
        Cursor cursor = null;
        List<AppVersion> appVersions = new ArrayList<>();
        AppVersion appVersion;
        // Captured once and embedded as a literal, so every app is compared against the same
        // cut-off.
        long currentTimeMillis = System.currentTimeMillis();

        try {
            List<String> columnList = appVersionColumnList();

            String latestVersionsForAllApps =
                    "av.app_id AS app_version_app_id, " +
                    "MIN(av.id) AS app_version_id ";

            // Correlated on av.app_id: the version string of the event with the greatest timestamp
            // before the cut-off. An app with no such event yields NULL, and the equality test
            // against NULL never matches, so that app drops out of the result.
            String latestAppVersionForApp =
                    "av2.version_string FROM app_version av2, app_installation_event e " +
                    "WHERE av2.app_id = av.app_id AND " +
                    "e.app_version_id = av2.id AND " +
                    "e.timestamp < " + String.valueOf(currentTimeMillis) + " " +
                    "ORDER BY timestamp DESC LIMIT 1";

            // Build SQL statement
            String sql = "SELECT " + TextHelper.join(columnList, ", ") + " FROM app_version JOIN " +
                    "(SELECT " +
                    latestVersionsForAllApps +
                    "FROM " +
                    "app_version av " +
                    "WHERE " +
                    "av.version_string = " +
                    "(SELECT " + latestAppVersionForApp + ")" +
                    " GROUP BY 1) latest_app_versions " +
                    "ON app_version.id = latest_app_versions.app_version_id " +
                    "JOIN app ON app_version.app_id = app.id";

            cursor = daoProvider.getReadableWrapper().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    appVersion = cursorToAppVersion(cursor);
                    appVersions.add(appVersion);
                } while (cursor.moveToNext());
            }

            Logger.info(
                    LOGGER_TAG,
                    Logger.format("<--> fetchLatestVersionsForAllApps(%d)", currentTimeMillis, appVersions.size())
            );
        } catch (Exception exception) {
            Logger.warn(LOGGER_TAG, Logger.format("<--> fetchLatestVersionsForAllApps(error [%s])", exception.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appVersions;
    }

    @Override()
    public final AppVersion fetchLatestAppVersionForPackageName(String packageName) {
        Cursor cursor = null;
        AppVersion appVersion = null;

        try {
            String sql = "SELECT av.id AS app_version_id" +
                " FROM app_version AS av JOIN app ON av.app_id = app.id" +
                " WHERE app.package_name = ? AND locale = ?";

            String[] args = new String[] { packageName, Locale.getDefault().toString() };

            cursor = daoProvider.getReadableWrapper().rawQuery(sql, args);

            if (cursor.moveToLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("app_version_id"));

                appVersion = fetchAppVersion(id);
            }
        } catch (Exception exception) {
            Logger.warn(
                LOGGER_TAG, Logger.format("<--> fetchLatestAppVersionForPackageName(error [%s])", exception.getMessage())
            );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appVersion;
    }

    /**
     * Prefixed wifi_network columns, read back by cursorToWifiNetwork.
     */
    private List<String> wifiNetworkColumns() {
        ArrayList<String> columns = new ArrayList<String>();

        ColumnHelper.addColumns(columns, "wifi_network", daoProvider.getWifiNetworkTable().getColumnNames());

        return columns;
    }

    private WifiNetwork cursorToWifiNetwork(final Cursor cursor) {
        WifiNetwork network = new WifiNetwork();

        daoProvider.getWifiNetworkTable().readFromCursor(network, cursor, true);

        return network;
    }

    private ContentValues wifiNetworkToValues(WifiNetwork wifiNetwork) {
        return daoProvider.getWifiNetworkTable().toContentValues(wifiNetwork);
    }

    @Override()
    public final boolean createWifiNetwork(WifiNetwork wifiNetwork) {
        SqlDatabase db = daoProvider.getWritableWrapper();

        ContentValues values = wifiNetworkToValues(wifiNetwork);
        boolean success = false;

        long insertedId = db.insert("wifi_network", values);

        if (insertedId > -1) {
            wifiNetwork.id = (int) insertedId;
            success = true;
        }

        return success;
    }

    @Override()
    public final boolean updateWifiNetwork(WifiNetwork wifiNetwork) {
        SqlDatabase db = daoProvider.getWritableWrapper();

        ContentValues values = wifiNetworkToValues(wifiNetwork);
        String where = "id = ?";
        String[] whereArgs = new String[] { String.valueOf(wifiNetwork.id) };
        long updated = db.update("wifi_network", values, where, whereArgs);

        return updated >= 0;
    }

    @Override()
    public final WifiNetwork fetchWifiNetworkBySsid(final String ssid) {
        WifiNetwork wifiNetwork = null;
        Cursor cursor = null;

        try {
            // Build SQL statement
            List<String> columnList = wifiNetworkColumns();
            String[] columns = columnList.toArray(new String[columnList.size()]);

            String sql = "ssid = ?";

            String[] args = new String[] { ssid };

            cursor = daoProvider.getReadableWrapper().query(
                    "wifi_network", columns, sql, args, null, "is_public DESC", "1"
            );

            if (cursor.moveToFirst()) {
                wifiNetwork = cursorToWifiNetwork(cursor);
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchWifiNetworkBySsid()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return wifiNetwork;
    }

    @Override()
    public final WifiNetwork fetchWifiNetworkByBssidAndSsid(String bssid, String ssid) {
        final SqlDatabase db = daoProvider.getReadableWrapper();
        final boolean isTransactionOnGoing = db.inTransaction();
        final boolean isTransactionStartedByThisMethod = !isTransactionOnGoing;

        if (isTransactionStartedByThisMethod) {
            db.beginTransaction();
        }

        WifiNetwork wifiNetwork = null;
        Cursor wifiNetworkCursor = null;

        try {
            String sql;
            String[] selectionArgs;

            // Build SQL statement
            List<String> columnList = wifiNetworkColumns();

            // Example with an empty SSID: the BSSID has rows 3 (ssid "home"), 5 (ssid "cafe") and
            // 7 (ssid ""). The first union branch is ordered by id descending, so 5 comes before 3
            // and id 5 is taken; row 7 is used only when no row with a non-empty SSID exists for
            // that BSSID.
            if (TextHelper.isEmpty(ssid)) {
                // SSID is empty => prefer the latest network with this BSSID and a non-empty SSID,
                // then one with an empty SSID
                sql = "SELECT id FROM " +
                        "(SELECT id FROM wifi_network " +
                        "WHERE bssid = ? " +
                        "AND ssid <> '' " +
                        "ORDER by id DESC) " +
                        "UNION ALL " +
                        "SELECT id FROM wifi_network " +
                        "WHERE bssid = ? " +
                        "AND ssid = ''";
                selectionArgs = new String[] { bssid, bssid };

                wifiNetworkCursor = db.rawQuery(sql, selectionArgs);

                // 0 means no candidate was found. The candidate query selects only the id, so the
                // full row is loaded by a second query below.
                int id = 0;

                if (wifiNetworkCursor.moveToFirst()) {
                    id = wifiNetworkCursor.getInt(wifiNetworkCursor.getColumnIndex("id"));
                }

                // Closed here because the variable is reused for the second query, and the finally
                // block only closes whichever cursor was assigned last.
                if (null != wifiNetworkCursor) {
                    wifiNetworkCursor.close();
                }

                if (id > 0) {
                    // Load the network found by the previous query
                    sql = "id = ?";
                    selectionArgs = new String[] { String.valueOf(id) };

                    wifiNetworkCursor = db.query(
                            "wifi_network", columnList.toArray(new String[columnList.size()]), sql, selectionArgs,
                            null, null, "1"
                    );

                    if (wifiNetworkCursor.moveToFirst()) {
                        wifiNetwork = cursorToWifiNetwork(wifiNetworkCursor);
                    }
                }
            } else {
                // SSID isn't empty => simply build SQL statement to look for an exact value
                sql = "bssid = ? " +
                        "AND ssid = ?";
                selectionArgs = new String[] { bssid, ssid };

                wifiNetworkCursor = db.query(
                        "wifi_network",
                        columnList.toArray(new String[columnList.size()]),
                        sql,
                        selectionArgs,
                        null, null, "1"
                );

                if (wifiNetworkCursor.moveToFirst()) {
                    wifiNetwork = cursorToWifiNetwork(wifiNetworkCursor);

                    if (isTransactionStartedByThisMethod) {
                        db.setTransactionSuccessful();
                    }
                }
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchWifiNetworkByBssidAndSsid()" + exception.getMessage());
        } finally {
            if (wifiNetworkCursor != null) {
                wifiNetworkCursor.close();
            }
        }

        if (isTransactionStartedByThisMethod) {
            db.endTransaction();
        }

        return wifiNetwork;
    }

    @Override()
    public final List<WifiNetwork> fetchAllWifiNetworksForReporting(long start, long end, MonitorStatus monitorStatus) throws EngineException {
        List<WifiNetwork> wifis = new ArrayList<>();
        Cursor cursor = null;

        try {
            // Wi-Fi networks that were used within the period
            String nestedQuery = "SELECT DISTINCT wifi_network_id FROM usage"
                    + " WHERE timestamp >= " + start
                    + " AND timestamp < " + end;

            String selection = "id IN (" + nestedQuery + ")";

            List<String> columns = wifiNetworkColumns();

            // Build SQL statement
            String[] columnsArray = columns.toArray(new String[columns.size()]);

            cursor = daoProvider.getReadableWrapper().query("wifi_network", columnsArray, selection, null, null);

            if (cursor.moveToFirst()) {
                do {
                    // Stop when the engine is cancelled
                    if ((null != monitorStatus) && monitorStatus.isActive()) {
                        throw new EngineException("Engine is cancelled - Stop fetching Wi-Fi networks");
                    }

                    final WifiNetwork network = cursorToWifiNetwork(cursor);
                    wifis.add(network);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchAllWifiNetworksForReporting()" + exception.getMessage());

            if (exception instanceof EngineException) {
                throw exception;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return wifis;
    }

    /**
     * Maps the usage row, then sets three fields by hand: timestamp from epoch milliseconds, radio
     * technology through NetworkType.fromCode, and category by ordinal. usageToValues stores
     * usage_category as ordinal(), so a stored 1 decodes to the second UsageCategory constant;
     * reordering the constants would change how existing rows decode, and an ordinal past the last
     * constant throws.
     */
    private Usage cursorToUsage(final Cursor cursor) {
        Usage usage = new Usage();

        daoProvider.getUsageTable().readFromCursor(usage, cursor, true);

        usage.timestamp = new Date(
            cursor.getLong(cursor.getColumnIndex("usage_timestamp"))
        );

        int rawRadioTechnology = cursor.getInt(
            cursor.getColumnIndex("usage_radio_access_technology")
        );

        usage.radioAccessTechnology = NetworkType.fromCode(rawRadioTechnology);

        int rawUsageCategory = cursor.getInt(
            cursor.getColumnIndex("usage_usage_category")
        );

        usage.usageCategory = UsageCategory.values()[rawUsageCategory];

        return usage;
    }

    /**
     * Builds row values: mapper fields, then a foreign key for each attached object using its
     * current id, then timestamp in milliseconds, radio technology code, category ordinal, flags
     * and backfill period. location_id is written as -1 on every row built here. timestamp,
     * radioAccessTechnology and usageCategory must be non-null or this throws.
     */
    private ContentValues usageToValues(Usage usage) {
        ContentValues values = daoProvider.getUsageTable().toContentValues(usage);
        AppVersion appVersion = usage.appVersion;

        if (appVersion != null) {
            values.put("app_version_id", appVersion.id);
        }

        final int locationId = -1;

        values.put("location_id", locationId);

        WifiNetwork wifiNetwork = usage.wifiNetwork;

        if (wifiNetwork != null) {
            values.put("wifi_network_id", wifiNetwork.id);
        }

        MobileNetwork mobileNetwork = usage.mobileNetwork;

        if (mobileNetwork != null) {
            values.put("mobile_network_id", mobileNetwork.id);
        }

        ScreenSession screenSession = usage.screenSession;

        if (screenSession != null) {
            values.put("screen_session_id", screenSession.id);
        }

        PlanConfig planConfig = usage.planConfig;

        if (planConfig != null) {
            values.put("plan_config_id", planConfig.id);
        }

        values.put("timestamp", usage.timestamp.getTime());
        values.put("radio_access_technology", usage.radioAccessTechnology.code);
        values.put("usage_category", usage.usageCategory.ordinal());
        values.put("flags", usage.flags);
        values.put("backfill_period", usage.backfillPeriod);

        return values;
    }

    @Override()
    public final boolean createUsage(final Usage usage) {
        boolean success = false;

        Logger.verbose(LOGGER_TAG, "--> createUsage()");

        SqlDatabase db = daoProvider.getWritableWrapper();

        ContentValues values = usageToValues(usage);

        long insertedId = db.insert("usage", values);

        if (insertedId > -1) {
            usage.id = (int) insertedId;
            success = true;
        }

        Logger.verbose(LOGGER_TAG, Logger.format("<-- createUsage(Created: %b)", success));

        return success;
    }

    @Override()
    public final boolean updateUsage(final Usage usage) {
        boolean success = false;

        Logger.verbose(LOGGER_TAG, "--> updateUsage()");

        SqlDatabase db = daoProvider.getWritableWrapper();

        ContentValues values = usageToValues(usage);
        String where = "id = ?";
        String[] whereArgs = new String[] { String.valueOf(usage.id) };

        long updated = db.update("usage", values, where, whereArgs);

        if (updated >= 0) {
            success = true;
        }

        Logger.verbose(LOGGER_TAG, Logger.format("<-- updateUsage(Created: %b)", success));

        return success;
    }

    @Override()
    public final List<Usage> fetchRawUsage(long start, long end,
            List<PlanConfig> configs, UsageCategory usageCategory, MonitorStatus monitorStatus) throws EngineException {
        SparseArray<PlanConfig> configById;
        SparseArray<WifiNetwork> wifiNetworkById;
        SparseArray<MobileNetwork> mobileNetworkById;
        Cursor cursor = null;
        Usage usage;
        List<Usage> usages = new ArrayList<Usage>();

        try {
            // Plan lookup by id; a usage row whose plan id is not among configs gets null. A later
            // config with a duplicate id replaces the earlier one.
            configById = new SparseArray<PlanConfig>(configs.size());
            wifiNetworkById = new SparseArray<WifiNetwork>();
            mobileNetworkById = new SparseArray<MobileNetwork>();

            for (PlanConfig config : configs) {
                configById.put(config.id, config);
            }

            List<WifiNetwork> wifiNetworks = fetchAllWifiNetworksForReporting(start, end, monitorStatus);

            for (WifiNetwork wifiNetwork : wifiNetworks) {
                wifiNetworkById.put(wifiNetwork.id, wifiNetwork);
            }

            // This fetch takes no monitorStatus and swallows its own errors, returning whatever
            // networks it read.
            List<MobileNetwork> mobileNetworks = fetchAllMobileNetworksForReporting(start, end);

            for (MobileNetwork mobileNetwork : mobileNetworks) {
                mobileNetworkById.put(mobileNetwork.id, mobileNetwork);
            }

            List<String> columns = new ArrayList<String>();

            ColumnHelper.addColumns(columns, "usage", daoProvider.getUsageTable().getColumnNames());
            ColumnHelper.addColumns(columns, "app_version", daoProvider.getAppVersionTable().getColumnNames());
            ColumnHelper.addColumns(columns, "app", daoProvider.getAppTable().getColumnNames());
            ColumnHelper.addColumns(columns, "screen_session", daoProvider.getScreenSessionTable().getColumnNames());

            List<String> argsList = new ArrayList<String>();
            String timestampSelection = "usage.usage_category = ?";

            // The category ordinal is the only bound argument; start, end and the plan ids are
            // concatenated into the SQL text.
            argsList.add(String.valueOf(usageCategory.ordinal()));

            // Example for FaceTime with start=1000 and end=2000: a row at timestamp 900 with
            // ingress_usage 200 sums to 1100 and is included, a row at 1500 with ingress_usage 600
            // sums to 2100 and is excluded, and rows with ingress_usage 0 never qualify.
            if (usageCategory == UsageCategory.FaceTime) {
                // FaceTime records are matched by their timestamp plus ingress usage
                timestampSelection += " AND usage.ingress_usage > 0"
                        + " AND usage.timestamp + usage.ingress_usage >= " + start
                        + " AND usage.timestamp + usage.ingress_usage < " + end;
            } else {
                timestampSelection += " AND usage.timestamp >= " + start
                        + " AND usage.timestamp < " + end;
            }

            // For plans 3 and 5 with a non-roaming Wi-Fi plan among them this builds
            // "(usage.plan_config_id IN (3,5) OR usage.plan_config_id IS NULL)". The outer
            // parentheses keep the OR from breaking out of the surrounding AND chain.
            String planConfigIdColumn = "usage.plan_config_id";
            StringBuilder planSelection = new StringBuilder();

            planSelection.append("(");
            planSelection.append(planConfigIdColumn);
            planSelection.append(" IN (");
            planSelection.append(joinPlanConfigIds(configs));
            planSelection.append(")");

            // Usage without a plan config is included when a non-roaming Wi-Fi plan is requested
            if (containsNonRoamingWifiPlan(configs)) {
                planSelection.append(" OR ");
                planSelection.append(planConfigIdColumn);
                planSelection.append(" IS NULL");
            }

            timestampSelection += " AND " + planSelection.append(")").toString();

            String[] selectionArgs = new String[argsList.size()];

            argsList.toArray(selectionArgs);

            // Joins usage to app_version, app_version to app and usage to screen_session through
            // ColumnHelper.outerJoin, matching the four prefixed column groups listed above.
            String sql = "usage " +
                    ColumnHelper.outerJoin("usage", "app_version_id", "app_version", "id") + " " +
                    ColumnHelper.outerJoin("app_version", "app_id", "app", "id") + " " +
                    ColumnHelper.outerJoin("usage", "screen_session_id", "screen_session", "id");

            String[] columnsAsArray = columns.toArray(new String[columns.size()]);

            cursor = daoProvider.getReadableWrapper().query(sql, columnsAsArray, timestampSelection, selectionArgs, null);

            if (cursor.moveToFirst()) {
                // Column indexes are looked up once, after moveToFirst, and reused for every row.
                int planIdIndex = cursor.getColumnIndex("usage_plan_config_id");
                int wifiNetworkIdIndex = cursor.getColumnIndex("usage_wifi_network_id");
                int mobileNetworkIdIndex = cursor.getColumnIndex("usage_mobile_network_id");
                int appVersionIdIndex = cursor.getColumnIndex("usage_app_version_id");
                int screenSessionIdIndex = cursor.getColumnIndex("usage_screen_session_id");

                do {
                    // Stop when the engine is cancelled
                    if ((null != monitorStatus) && monitorStatus.isActive()) {
                        throw new EngineException("Engine is cancelled - Stop fetching raw usage");
                    }

                    usage = cursorToUsage(cursor);

                    // A NULL app_version_id leaves appVersion unset; otherwise the version and its
                    // app come from the joined app_version_* and app_* columns of the same row.
                    if (!cursor.isNull(appVersionIdIndex)) {
                        AppVersion appVersion = cursorToAppVersion(cursor);
                        usage.appVersion = appVersion;
                    }

                    if (!cursor.isNull(screenSessionIdIndex)) {
                        ScreenSession screenSession = cursorToScreenSession(cursor);
                        usage.screenSession = screenSession;
                    }

                    PlanConfig planConfig = configById.get(cursor.getInt(planIdIndex));
                    usage.planConfig = planConfig;

                    WifiNetwork wifiNetwork = (cursor.isNull(wifiNetworkIdIndex))
                            ? null : wifiNetworkById.get(cursor.getInt(wifiNetworkIdIndex));

                    usage.wifiNetwork = wifiNetwork;

                    MobileNetwork mobileNetwork = (cursor.isNull(mobileNetworkIdIndex))
                            ? null : mobileNetworkById.get(cursor.getInt(mobileNetworkIdIndex));

                    usage.mobileNetwork = mobileNetwork;
                    usages.add(usage);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.warn(LOGGER_TAG, Logger.format("<--> fetchRawUsage(error [%s])", exception.getMessage()));

            // Partial results are discarded, so callers receive either an empty list or the
            // rethrown cancellation.
            usages.clear();

            if (exception instanceof EngineException) {
                throw exception;
            }

            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return usages;
    }

    @Override()
    public final List<Usage> fetchDataUsageForReporting(long start, long end, MonitorStatus monitorStatus) throws EngineException {
        List<Usage> usages = new ArrayList<>();
        Cursor cursor = null;

        long startTimestampMs;
        long endTimestampMs;

        SparseArray<PlanConfig> planArray;
        SparseArray<MobileNetwork> mobileNetworkArray;
        SparseArray<AppVersion> versionArray;

        // Wall-clock start for the duration written to the final log line.
        startTimestampMs = System.currentTimeMillis();

        try {
            planArray = new SparseArray<>();
            mobileNetworkArray = new SparseArray<>();
            versionArray = new SparseArray<>();

            // COALESCE maps a missing Wi-Fi id or radio technology to 0, so rows with NULL and
            // rows with 0 fall into one group. pub is the network's is_public only on Wifi plans
            // and 0 otherwise. usage_location_id takes, for each timestamp, the location_id of the
            // lowest-id usage row at that timestamp that has one, searched across all usage rows
            // rather than only the grouped ones.
            String sql = "SELECT " +
                            // Usage columns
                            "u.timestamp AS usage_timestamp, " +
                            "u.plan_config_id AS usage_plan_config_id, " +
                            "u.mobile_network_id AS usage_mobile_network_id, " +
                            "u.app_version_id AS usage_app_version_id, " +
                            "u.usage_category AS usage_usage_category, " +
                            "u.flags AS usage_flags, " +
                            "COALESCE(u.wifi_network_id, 0) AS usage_wifi_network_id, " +
                            "COALESCE(u.radio_access_technology, 0) AS usage_radio_access_technology, " +
                            "(SELECT u2.location_id FROM usage u2 WHERE u.timestamp = u2.timestamp AND u2.location_id IS NOT NULL ORDER BY u2.id LIMIT 1) AS usage_location_id, " +
                            "SUM(u.ingress_usage) AS usage_ingress_usage, " +
                            "SUM(u.egress_usage) AS usage_egress_usage, " +
                            "MAX(u.time_zone_offset) AS usage_time_zone_offset, " +

                            // WiFi network columns
                            "CASE WHEN pc.plan_mode_type = 'Wifi' THEN COALESCE(wn.is_public, 0) ELSE 0 END AS pub, " +

                            // App columns
                            "a.id AS app_id, " +

                            // Mobile network columns
                            "mn.mcc AS mobile_network_mcc, " +
                            "mn.mnc AS mobile_network_mnc, " +

                            // UTC timestamp column
                            "strftime('%Y-%m-%d %H:%M:%f', u.timestamp/1000, 'unixepoch') AS usage_formatted_timestamp " +

                            "FROM usage AS u " +
                            "INNER JOIN plan_config AS pc ON u.plan_config_id=pc.id " +
                            "LEFT JOIN wifi_network AS wn ON u.wifi_network_id=wn.id " +
                            "LEFT JOIN app_version AS av ON u.app_version_id=av.id " +
                            "LEFT JOIN app AS a ON a.id=av.app_id " +
                            "LEFT JOIN mobile_network AS mn ON mn.id=u.mobile_network_id " +
                            "WHERE u.usage_category=" + UsageCategory.Data.ordinal() + " " +
                            "AND u.timestamp >= " + start + " " +
                            "AND u.timestamp < " + end + " " +
                            "AND (u.ingress_usage > 0 OR u.egress_usage > 0) " +
                            "GROUP BY " +
                            "  u.timestamp, " +
                            "u.plan_config_id, " +
                            "u.mobile_network_id" +
                            ", usage_wifi_network_id" +
                            ", usage_radio_access_technology" +
                            ", pub" +
                            ", u.app_version_id " +
                            "ORDER BY u.timestamp";

            cursor = daoProvider.getReadableWrapper().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                int planConfigIndex = cursor.getColumnIndex("usage_plan_config_id");
                int appIdIndex = cursor.getColumnIndex("app_id");
                int appVersionIndex = cursor.getColumnIndex("usage_app_version_id");
                int mobileNetworkIndex = cursor.getColumnIndex("usage_mobile_network_id");
                int mccIndex = cursor.getColumnIndex("mobile_network_mcc");
                int mncIndex = cursor.getColumnIndex("mobile_network_mnc");
                int wifiNetworkIndex = cursor.getColumnIndex("usage_wifi_network_id");
                int timestampIndex = cursor.getColumnIndex("usage_formatted_timestamp");
                int isPublicFlagIndex = cursor.getColumnIndex("pub");
                Usage usage;

                do {
                    // Stop when the engine is cancelled
                    if ((null != monitorStatus) && monitorStatus.isActive()) {
                        throw new EngineException("Engine is cancelled - Stop fetching data usage");
                    }

                    usage = cursorToUsage(cursor);

                    // A new WifiNetwork for every row, holding only the id (0 when the row had
                    // none, via COALESCE) and the public flag; nothing else is loaded from the
                    // Wi-Fi table.
                    WifiNetwork wifiNetwork = new WifiNetwork();

                    wifiNetwork.id = cursor.getInt(wifiNetworkIndex);
                    wifiNetwork.isPublic = cursor.getInt(isPublicFlagIndex) > 0;
                    usage.wifiNetwork = wifiNetwork;

                    // Versions are cached by id, so every row sharing a version gets the same
                    // AppVersion, whose App carries only its id.
                    if ((!cursor.isNull(appVersionIndex))) {
                        int appVersionId = cursor.getInt(appVersionIndex);

                        if (versionArray.get(appVersionId) == null) {
                            AppVersion appVersion = new AppVersion();

                            appVersion.id = appVersionId;

                            App app = new App();

                            app.id = cursor.getInt(appIdIndex);
                            appVersion.setApp(app);
                            versionArray.append(appVersionId, appVersion);
                        }

                        usage.appVersion = versionArray.get(appVersionId);
                    }

                    // Each distinct plan id costs one fetchPlanConfig query the first time it
                    // appears; later rows reuse the cached object.
                    if (!cursor.isNull(planConfigIndex)) {
                        int planConfigId = cursor.getInt(planConfigIndex);

                        if (planArray.get(planConfigId) == null) {
                            PlanConfig planConfig = fetchPlanConfig(planConfigId);
                            planArray.append(planConfigId, planConfig);
                        }

                        usage.planConfig = planArray.get(planConfigId);
                    }

                    if (!cursor.isNull(timestampIndex)) {
                        // u.timestamp/1000 is integer division in SQLite for an integer timestamp,
                        // so the seconds print with a .000 fraction: a timestamp of 1500 formats
                        // as "1970-01-01 00:00:01.000" in UTC.
                        usage.formattedTimestamp = cursor.getString(timestampIndex);
                    }

                    MobileNetwork mobileNetwork;

                    // A row without an app version always gets a placeholder network with id -1
                    // and mcc and mnc "-1". Otherwise a non-NULL mobile_network_id above 0 gets a
                    // cached network carrying the joined mcc and mnc, an id of 0 or below gets
                    // null, and a NULL id gets null.
                    if (cursor.isNull(appVersionIndex)) {
                        mobileNetwork = new MobileNetwork();

                        mobileNetwork.id = -1;
                        mobileNetwork.mcc = "-1";
                        mobileNetwork.mnc = "-1";
                    } else if (!cursor.isNull(mobileNetworkIndex)) {
                        final int mobileNetworkId = cursor.getInt(mobileNetworkIndex);

                        if (mobileNetworkArray.get(mobileNetworkId) == null) {
                            MobileNetwork cachedNetwork = null;

                            if (mobileNetworkId > 0) {
                                cachedNetwork = new MobileNetwork();
                                cachedNetwork.id = mobileNetworkId;
                                cachedNetwork.mcc = cursor.getString(mccIndex);
                                cachedNetwork.mnc = cursor.getString(mncIndex);
                            }

                            mobileNetworkArray.append(mobileNetworkId, cachedNetwork);
                        }

                        mobileNetwork = mobileNetworkArray.get(mobileNetworkId);
                    } else {
                        mobileNetwork = null;
                    }

                    usage.mobileNetwork = mobileNetwork;
                    // Set directly because the query selects only Data rows.
                    usage.usageCategory = UsageCategory.Data;
                    usages.add(usage);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.warn(LOGGER_TAG, Logger.format("<-> fetchDataUsageForReporting(error [%s])", exception.getMessage()));

            usages = new ArrayList<>();

            if (exception instanceof EngineException) {
                throw exception;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        endTimestampMs = System.currentTimeMillis();

        Logger.info(
            LOGGER_TAG,
            "<-> fetchDataUsageForReporting(results: " + usages.size() + " in: " + (endTimestampMs - startTimestampMs) + "ms)"
        );

        return usages;
    }

    @Override()
    public final List<Usage> fetchAppDaysRunningForReporting(long start, long end, MonitorStatus monitorStatus) throws EngineException {
        List<Usage> filteredUsages = new ArrayList<>();
        Cursor cursor = null;

        try {
            Logger.info(LOGGER_TAG, Logger.format("<-> fetchAppDaysRunningForReporting(start [%d], end [%d]", start, end));

            long clampedStartTimestamp = DateUtil.floorToUtcDay(start);
            long clampedEndTimestamp = DateUtil.floorToUtcDay(end);

            Logger.info(
                LOGGER_TAG,
                Logger.format(
                    "--- clampedStart [%d], clampedEnd [%d]",
                    clampedStartTimestamp,
                    clampedEndTimestamp
                )
            );

            String sql;
            SparseArray<PlanConfig> planArray = new SparseArray<>();
            SparseArray<AppVersion> appVersionArray = new SparseArray<>();
            // One offset, taken from DateUtil.getOffsetSeconds at the clamped start and converted
            // to milliseconds, is applied to every row in the window.
            long timeZoneOffsetMs = DateUtil.getOffsetSeconds(clampedStartTimestamp) * 1000L;

            // Clamps each usage timestamp to the start of its local day
            String clampedTimestampColumn = Strings2.format(
                    "usage.timestamp" + " - ((" + "usage.timestamp" + " + %d) %% %d)",
                    timeZoneOffsetMs,
                    86400000L
            );

            // Builds a correlated subquery that returns, for the row's subscriber, the id of that
            // subscriber's non-roaming plan with mode type Mobile. It refers to the outer query's
            // mobile_subscriber, which the main FROM clause reaches through the usage row's plan.
            boolean distinct = false;
            String table = "plan_config p2 " + String.format(
                                    "LEFT JOIN %s ON (%s.%s = %s.%s)",
                                    "mobile_subscriber s2", "p2", "mobile_subscriber_id",
                                    "s2", "id"
                            );
            String[] columns = new String[]{ "p2.id" };
            String where = "s2.id = mobile_subscriber.id" +
                            " AND p2.is_roaming = 0" +
                            " AND p2.plan_mode_type = 'Mobile'";
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;
            String domesticPlanQuery =
                            SQLiteQueryBuilder.buildQueryString(distinct, table, columns, where, groupBy, having, orderBy, limit);

            // Main FROM clause: usage to app_version to app, and usage to plan_config to
            // mobile_subscriber, all via ColumnHelper.leftJoin, which gives the correlated
            // subquery a subscriber to match.
            table = "usage" +
                            " " +
                            ColumnHelper.leftJoin("usage", "app_version_id", "app_version", "id") +
                            " " +
                            ColumnHelper.leftJoin("app_version", "app_id", "app", "id") +
                            " " +
                            ColumnHelper.leftJoin("usage", "plan_config_id", "plan_config", "id") +
                            " " +
                            ColumnHelper.leftJoin("plan_config", "mobile_subscriber_id", "mobile_subscriber", "id");

            // clamped_timestamp is timestamp - ((timestamp + offset) % 86400000). With offset
            // 3600000 and timestamp 90000000, (93600000 % 86400000) is 7200000, giving 82800000,
            // which is local midnight for a zone one hour ahead of UTC. The doubled percent sign
            // in the format string stands for SQLite's single % modulo operator.
            columns = new String[]{
                            "(" + domesticPlanQuery + ") AS domestic_plan_id",
                            "MAX(app_version.id) AS app_version_id",
                            "(" + clampedTimestampColumn + ") AS clamped_timestamp",
                            "usage.time_zone_offset AS time_zone_offset",
                            "usage.flags AS flags",
                            "usage.backfill_period AS backfill_period",
                            "app.id AS app_id"
            };

            where = "usage.usage_category = " + UsageCategory.Data.ordinal()
                            + " AND usage.app_version_id IS NOT NULL"
                            + " AND usage.timestamp >= " + clampedStartTimestamp
                            + " AND usage.timestamp < " + clampedEndTimestamp
                            + " AND usage.flags & 4 <> 0";

            // Groups by domestic plan, app uid and local day. MAX(app_version.id) is the only
            // aggregate, so SQLite takes the bare time_zone_offset, flags, backfill_period and
            // app.id from the row holding that maximum: two rows for one uid and day with version
            // ids 4 and 9 yield one result built from the version 9 row.
            groupBy = "domestic_plan_id,uid,clamped_timestamp";
            having = null;
            // Latest timestamp will be the first record
            orderBy = "clamped_timestamp DESC";

            limit = null;

            sql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, where, groupBy, having, orderBy, limit);

            Logger.info(LOGGER_TAG, Logger.format("--- query [%s]", sql));

            SqlDatabase db = daoProvider.getReadableWrapper();

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                int clampedTimestampIndex = cursor.getColumnIndex("clamped_timestamp");
                int timeZoneOffsetIndex = cursor.getColumnIndex("time_zone_offset");
                int phoenixIdIndex = cursor.getColumnIndex("domestic_plan_id");
                int appVersionIdIndex = cursor.getColumnIndex("app_version_id");
                int appIdIndex = cursor.getColumnIndex("app_id");
                int flagsIndex = cursor.getColumnIndex("flags");
                int backfillPeriodIndex = cursor.getColumnIndex("backfill_period");

                do {
                    // Stop when the engine is cancelled
                    if ((null != monitorStatus) && monitorStatus.isActive()) {
                        throw new EngineException("Engine is cancelled - Stop fetching app days running");
                    }

                    Usage filteredUsage = new Usage();

                    // The clamped local-midnight instant, not the original usage time.
                    filteredUsage.timestamp = new Date(cursor.getLong(clampedTimestampIndex));
                    filteredUsage.timeZoneOffset = cursor.getInt(timeZoneOffsetIndex);
                    filteredUsage.usageCategory = UsageCategory.Data;

                    if (!cursor.isNull(appVersionIdIndex)) {
                        int appVersionId = cursor.getInt(appVersionIdIndex);

                        if (appVersionArray.get(appVersionId) == null) {
                            AppVersion appVersion = new AppVersion();

                            appVersion.id = appVersionId;

                            App app = new App();

                            app.id = cursor.getInt(appIdIndex);
                            appVersion.setApp(app);

                            appVersionArray.append(appVersionId, appVersion);
                        }

                        filteredUsage.appVersion = appVersionArray.get(appVersionId);
                    }

                    // A subscriber with no non-roaming Mobile plan yields NULL here, and the
                    // result is left without a planConfig.
                    if (!cursor.isNull(phoenixIdIndex)) {
                        int phoenixId = cursor.getInt(phoenixIdIndex);

                        if (planArray.get(phoenixId) == null) {
                            PlanConfig planConfig = fetchPlanConfig(phoenixId);
                            planArray.append(phoenixId, planConfig);
                        }

                        filteredUsage.planConfig = planArray.get(phoenixId);
                    }

                    filteredUsage.flags = cursor.getLong(flagsIndex);
                    filteredUsage.backfillPeriod = cursor.getInt(backfillPeriodIndex);
                    filteredUsages.add(filteredUsage);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.warn(LOGGER_TAG, Logger.format("<--> fetchAppDaysRunningForReporting(error [%s])", exception.getMessage()));

            filteredUsages = new ArrayList<>();

            if (exception instanceof EngineException) {
                throw exception;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return filteredUsages;
    }

    /**
     * Builds an event with its full app version and app from joined columns, plus its plan through
     * a separate fetchPlanConfig query on every call. The plan column index must be above 0, which
     * also skips the lookup when the column is absent and getColumnIndex returns -1.
     */
    private AppInstallationEvent cursorToAppInstallationEvent(final Cursor cursor) {
        AppInstallationEvent appInstallationEvent = new AppInstallationEvent();
        daoProvider.getAppInstallationEventTable().readFromCursor(appInstallationEvent, cursor, true);

        int appVersionIndex = cursor.getColumnIndex("app_installation_event_app_version_id");
        int planConfigIndex = cursor.getColumnIndex("app_installation_event_plan_config_id");
        int eventTypeIndex = cursor.getColumnIndex("app_installation_event_event_type");
        int timestampIndex = cursor.getColumnIndex("app_installation_event_timestamp");

        // Set AppVersion
        if (!cursor.isNull(appVersionIndex)) {
            AppVersion appVersion = cursorToAppVersion(cursor);
            appInstallationEvent.appVersion = appVersion;
        }

        // Set PlanConfig
        if (planConfigIndex > 0 && !cursor.isNull(planConfigIndex)) {
            int phoenixId = cursor.getInt(planConfigIndex);
            PlanConfig planConfig = fetchPlanConfig(phoenixId);
            appInstallationEvent.planConfig = planConfig;
        }

        if (!cursor.isNull(eventTypeIndex)) {
            appInstallationEvent.eventType = cursor.getInt(eventTypeIndex);
        }

        if (!cursor.isNull(timestampIndex)) {
            appInstallationEvent.timestamp = new Date(cursor.getLong(timestampIndex));
        }

        return appInstallationEvent;
    }

    /**
     * Lighter variant for bulk reads: version and plan are skeleton objects built from ids in the
     * row (the version's App holds id and package name, the plan holds only its id), stored in the
     * caller's SparseArrays so every event sharing an id gets the same object. The formatted UTC
     * timestamp is read when that alias is non-NULL.
     */
    private AppInstallationEvent cursorToAppInstallationEventCached(final Cursor cursor, SparseArray<PlanConfig> planArray,
            SparseArray<AppVersion> versionArray) {
        AppInstallationEvent event = new AppInstallationEvent();

        daoProvider.getAppInstallationEventTable().readFromCursor(event, cursor, true);

        int appVersionIndex = cursor.getColumnIndex("app_installation_event_app_version_id");
        int planConfigIndex = cursor.getColumnIndex("app_installation_event_plan_config_id");
        int eventTypeIndex = cursor.getColumnIndex("app_installation_event_event_type");
        int timestampIndex = cursor.getColumnIndex("app_installation_event_timestamp");
        int formattedTimestampIndex = cursor.getColumnIndex("app_installation_event_formatted_timestamp");
        int appIdIndex = cursor.getColumnIndex("app_id");
        int packageNameIndex = cursor.getColumnIndex("app_package_name");

        // Set AppVersion
        if (!cursor.isNull(appVersionIndex)) {
            if (null == versionArray.get(cursor.getInt(appVersionIndex))) {
                AppVersion appVersion  = new AppVersion();

                appVersion.id = cursor.getInt(appVersionIndex);

                App app = new App();

                app.id = cursor.getInt(appIdIndex);
                app.packageName = cursor.getString(packageNameIndex);
                appVersion.setApp(app);
                versionArray.append(
                        cursor.getInt(appVersionIndex),
                        appVersion
                );
            }

            event.appVersion = versionArray.get(cursor.getInt(appVersionIndex));
        }

        // Set PlanConfig
        if (!cursor.isNull(planConfigIndex)) {
            if (planArray.get(cursor.getInt(planConfigIndex)) == null) {
                PlanConfig config = new PlanConfig();

                config.id = cursor.getInt(planConfigIndex);
                planArray.append(cursor.getInt(planConfigIndex), config);
            }

            PlanConfig planConfig = planArray.get(cursor.getInt(planConfigIndex));
            event.planConfig = planConfig;
        }

        if (!cursor.isNull(eventTypeIndex)) {
            event.eventType = cursor.getInt(eventTypeIndex);
        }

        if (!cursor.isNull(timestampIndex)) {
            event.timestamp = new Date(cursor.getLong(timestampIndex));
        }

        if (!cursor.isNull(formattedTimestampIndex)) {
            event.formattedTimestamp = cursor.getString(formattedTimestampIndex);
        }

        return event;
    }

    // Selects, per app, the earliest or latest installation event of the given types before the given time
    private static String buildBoundaryInstallationEventsQuery(List<Integer> eventTypes, boolean earliest, long before) {
        // The inner SELECT runs once per app that has any installation event (GROUP BY a.id) and
        // yields the id of that app's first or last event of the listed types before the cut-off,
        // or NULL, which matches nothing in the IN list. Example: events at 10 (type 2) and 50
        // (type 3), before=40, types {2,3}, earliest false: only 10 lies before 40, so it is
        // chosen. The aliases are those cursorToAppInstallationEventCached reads.
        return new StringBuilder().append("SELECT ")
                .append("a.package_name AS app_package_name,")
                .append("ai.app_version_id AS app_installation_event_app_version_id, ")
                .append("ai.event_type AS app_installation_event_event_type, ")
                .append("ai.plan_config_id AS app_installation_event_plan_config_id, ")
                .append("ai.timestamp AS app_installation_event_timestamp, ")
                .append("ai.id AS app_installation_event_id, ")
                .append("a.id AS app_id, ")
                .append("strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch') AS app_installation_event_formatted_timestamp ")
                .append("FROM ")
                .append("app_installation_event ai,").append("app_version av,").append("app a ")
                .append("WHERE ")
                .append("ai.app_version_id = av.id").append(" AND av.app_id = a.id")
                .append(" AND ai.id IN (")
                .append("SELECT(")
                .append("SELECT ").append("ai2.id ").append("FROM ")
                .append("app_installation_event ai2,").append("app_version av2,").append("app a2 ")
                .append("WHERE ")
                .append("ai2.app_version_id = av2.id").append(" AND av2.app_id = a2.id").append(" AND a2.id = a.id")
                .append(" AND ai2.timestamp < ").append(before)
                .append(" AND ai2.event_type IN (").append(TextHelper.join(eventTypes, ","))
                .append(") ORDER BY ai2.timestamp ").append(earliest ? "ASC" : "DESC").append(" LIMIT 1) ")
                .append("FROM ")
                .append("app a,").append("app_installation_event ai,").append("app_version av ")
                .append("WHERE ")
                .append("ai.app_version_id = av.id").append(" AND av.app_id = a.id ")
                .append("GROUP BY a.id)")
                .toString();
    }

    @Override()
    public final boolean createAppInstallationEvent(AppInstallationEvent event) {
        boolean result = false;

        try {
            SqlDatabase db = daoProvider.getWritableWrapper();
            ContentValues values = daoProvider.getAppInstallationEventTable().toContentValues(event);

            AppVersion appVersion = event.appVersion;

            if (appVersion != null) {
                values.put("app_version_id", appVersion.id);
            }

            int eventType = event.eventType;

            values.put("event_type", eventType);

            PlanConfig planConfig = event.planConfig;

            if (planConfig != null) {
                values.put("plan_config_id", planConfig.id);
            }

            Date timestamp = event.timestamp;

            values.put("timestamp", timestamp.getTime());

            long insertedId = db.insert("app_installation_event", values);

            if (insertedId > -1) {
                event.id = (int) insertedId;
                result = true;
            }
        } catch (final Exception exception) {
            Logger.warn(
                LOGGER_TAG,
                Logger.format("<--> createAppInstallationEvent(error [%s])", exception.getMessage())
            );
        }

        return result;
    }

    @Override()
    public final boolean deleteAppInstallationEvent(AppInstallationEvent appInstallationEvent) {
        int deleted = 0;

        try {
            if (appInstallationEvent.id != 0) {
                SqlDatabase db = daoProvider.getWritableWrapper();

                deleted = db.delete("app_installation_event", "id = " + appInstallationEvent.id, null);
            }
        } catch (final Exception exception) {
            Logger.warn(
                LOGGER_TAG, Logger.format("<--> deleteAppInstallationEvent(error [%s])", exception.getMessage())
            );
        }

        return (deleted > 0);
    }

    @Override()
    public final AppInstallationEvent fetchInstallationEventBefore(long before, App app) {
        AppInstallationEvent appInstallationEvent = null;
        Cursor cursor = null;

        try {
            String sql;

            sql = "SELECT "
                    + "ai.app_version_id AS app_installation_event_app_version_id, "
                    + "ai.event_type AS app_installation_event_event_type, "
                    + "ai.plan_config_id AS app_installation_event_plan_config_id, "
                    + "ai.timestamp AS app_installation_event_timestamp, "
                    + "ai.id AS app_installation_event_id, "
                    + "av.id AS app_version_id, "
                    + "av.app_id AS app_version_app_id, "
                    + "av.installer_localized_display_name AS app_version_installer_localized_display_name, "
                    + "av.installer_package AS app_version_installer_package, "
                    + "av.market_type AS app_version_market_type, "
                    + "av.locale AS app_version_locale, "
                    + "av.localized_display_name AS app_version_localized_display_name, "
                    + "av.version_string AS app_version_version_string, "
                    + "a.id AS app_id, "
                    + "a.display_name AS app_display_name, "
                    + "a.package_name AS app_package_name, "
                    + "a.uid AS app_uid, "
                    + "a.is_launcher AS app_is_launcher "

                    + " FROM "
                    + "app_installation_event ai "
                    + "INNER JOIN app_version av ON ai.app_version_id = av.id "
                    + "LEFT JOIN app a ON av.app_id = a.id "
                    + "WHERE "
                    + "ai.timestamp < ? "
                    + "AND av.app_id = ? "

                    + " ORDER by ai.timestamp DESC"
                    + " LIMIT 1";

            cursor = daoProvider.getReadableWrapper().rawQuery(sql, new String[] { String.valueOf(before), String.valueOf(app.id) });

            if (cursor.moveToFirst()) {
                appInstallationEvent = cursorToAppInstallationEvent(cursor);
            }
        } catch (final Exception exception) {
            Logger.warn(
                LOGGER_TAG,
                Logger.format("<--> fetchInstallationEventBefore(error [%s])", exception.getMessage())
            );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appInstallationEvent;
    }

    @Override()
    public final List<AppInstallationEvent> fetchAppInstallationEvents(long start, long end) {
        List<AppInstallationEvent> events = new ArrayList<AppInstallationEvent>();
        Cursor cursor = null;

        try {
            SparseArray<PlanConfig> planArray = new SparseArray<>();
            SparseArray<AppVersion> versionArray = new SparseArray<>();
            List<Integer> eventTypeList = new ArrayList<Integer>();

            // Types considered for the boundary row; the window part of the union instead excludes
            // only type 5.
            eventTypeList.add(2);
            eventTypeList.add(3);
            eventTypeList.add(6);
            eventTypeList.add(4);

            // Latest event of the given types before the period, followed by the events within the period
            String sql =
                    buildBoundaryInstallationEventsQuery(eventTypeList, false, start) +
                    " UNION ALL SELECT " +
                            "a.package_name AS app_package_name," +
                            "ai.app_version_id AS app_installation_event_app_version_id, " +
                            "ai.event_type AS app_installation_event_event_type, " +
                            "ai.plan_config_id AS app_installation_event_plan_config_id, " +
                            "ai.timestamp AS app_installation_event_timestamp, " +
                            "ai.id AS app_installation_event_id, " +
                            "a.id AS app_id, " +
                            "strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch') AS app_installation_event_formatted_timestamp " +
                            "FROM " +
                            "app_installation_event ai," +
                            "app_version av," +
                            "app a " +
                            "WHERE " +
                            "ai.app_version_id = av.id " +
                            "AND av.app_id = a.id " +
                            "AND ai.timestamp >= " + start + " " +
                            "AND ai.timestamp < " + end + " " +
                            "AND ai.event_type != 5 " +
                            "ORDER BY a.package_name,ai.timestamp";

            cursor = daoProvider.getReadableWrapper().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    events.add(cursorToAppInstallationEventCached(cursor, planArray, versionArray));
                } while (cursor.moveToNext());
            }

            Logger.info(
                LOGGER_TAG,
                Logger.format("<--> AppInstallationEvent(%d,%d => [%d])", start, end, events.size())
            );
        } catch (final Exception exception) {
            Logger.warn(
                LOGGER_TAG, Logger.format("<--> AppInstallationEvent(error [%s])", exception.getMessage())
            );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    @Override()
    public final List<AppInstallationEvent> fetchLastAppInstallationEventsForAllAppsPriorToDate(long oldestTimestamp) {
        List<AppInstallationEvent> appInstallationEvents = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sql = "SELECT "
                            + "vaie.app_id AS app_id, "
                            + "vaie.uid AS app_uid, "
                            + "vaie.package_name AS app_package_name, "
                            + "vaie.display_name AS app_display_name, "
                            + "max(lookup.timestamp) AS app_installation_event_timestamp, "
                            + "lookup.app_version_id AS app_installation_event_app_version_id, "
                            + "lookup.event_type AS app_installation_event_event_type, "
                            + "lookup.aie_id AS app_installation_event_id, "
                            + "lookup.av_id AS app_version_id, "
                            + "lookup.version_string AS app_version_version_string, "
                            + "lookup.localized_display_name AS app_version_localized_display_name, "
                            + "lookup.locale AS app_version_locale, "
                            + "lookup.market_type AS app_version_market_type, "
                            + "lookup.installer_package AS app_version_installer_package, "
                            + "lookup.installer_localized_display_name AS app_version_installer_localized_display_name "
                            + "FROM vw_aie vaie "
                            + "left join (select * from vw_aie) as lookup "
                            + "on lookup.aie_id = vaie.aie_id "
                            + "WHERE vaie.timestamp < ? "
                            + "GROUP BY 1;";

            cursor = daoProvider.getReadableWrapper().rawQuery(sql, new String[] { String.valueOf(oldestTimestamp) });

            if (cursor.moveToFirst()) {
                do {
                    appInstallationEvents.add(cursorToAppInstallationEvent(cursor));
                } while (cursor.moveToNext());
            }
        } catch (final Exception exception) {
            Logger.warn(
                LOGGER_TAG,
                Logger.format(
                    "<--> fetchLastAppInstallationEventsForAllAppsPriorToDate(error [%s])",
                    exception.getMessage()
                )
            );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appInstallationEvents;
    }

    @Override()
    public final List<AppInstallationEvent> fetchFirstAppInstallationEventsForAllAppsPriorToDateOfTypeInstall(long backfillStart, MonitorStatus monitorStatus) throws EngineException {
        List<AppInstallationEvent> events = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sql;
            SparseArray<PlanConfig> planArray = new SparseArray<>();
            SparseArray<AppVersion> versionArray = new SparseArray<>();
            List<Integer> eventTypeList = new ArrayList<>();

            eventTypeList.add(2);

            sql = buildBoundaryInstallationEventsQuery(eventTypeList, true, backfillStart);

            cursor = daoProvider.getReadableWrapper().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    // Stop when the engine is cancelled
                    if ((null != monitorStatus) && monitorStatus.isActive()) {
                        throw new EngineException("Engine is cancelled - Stop fetching first installation events");
                    }

                    events.add(cursorToAppInstallationEventCached(cursor, planArray, versionArray));
                } while (cursor.moveToNext());
            }

            Logger.info(
                LOGGER_TAG,
                Logger.format("<--> fetchFirstAppInstallationEventsForAllAppsPriorToDateOfTypeInstall(%d) => [%d]", backfillStart, events.size())
            );
        } catch (Exception exception) {
            Logger.warn(LOGGER_TAG, Logger.format("<--> fetchFirstAppInstallationEventsForAllAppsPriorToDateOfTypeInstall(error [%s])", exception.getMessage()));

            if (exception instanceof EngineException) {
                throw exception;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    @Override()
    public final PersistentContext updatePersistentContext(final String key, final String value) {
        PersistentContext persistentContext = fetchPersistentContext(key);

        try {
            long insertedId;

            if (persistentContext == null) {
                // Create
                persistentContext = new PersistentContext(key, value);

                insertedId = daoProvider.getWritableWrapper().insert(
                    "persistent_context", daoProvider.getPersistentContextTable().toContentValues(persistentContext)
                );
            } else {
                // Update
                persistentContext.value = value;

                ContentValues values = daoProvider.getPersistentContextTable().toContentValues(persistentContext);
                String where = "key = ?";
                String[] whereArgs = new String[]{ persistentContext.key };

                insertedId = daoProvider.getWritableWrapper().update("persistent_context", values, where, whereArgs);
            }

            if (insertedId >= 0) {
                Logger.info(LOGGER_TAG, Logger.format("<--> updatePersistentContext(%s)", persistentContext.toString()));
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "updatePersistentContext()" + exception.getMessage());
        }

        return persistentContext;
    }

    /**
     * Returns the record for the key, or null when absent or on error. It reads all unprefixed
     * columns and passes false to readFromCursor, the flag this class pairs with unprefixed names.
     */
    private PersistentContext fetchPersistentContext(final String key) {
        PersistentContext persistentContext = null;
        Cursor cursor = null;

        try {
            cursor = daoProvider.getReadableWrapper().query("persistent_context", null, "key = ?", new String[]{ key }, null);

            if (cursor.moveToFirst()) {
                persistentContext = new PersistentContext();
                daoProvider.getPersistentContextTable().readFromCursor(persistentContext, cursor, false);

                Logger.verbose(LOGGER_TAG, Logger.format("<--> fetchPersistentContext(%s)", persistentContext.toString()));
            }
        } catch (Exception exception) {
            Logger.error(LOGGER_TAG, "fetchPersistentContext()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return persistentContext;
    }

    /**
     * Get a {@link String} value of a persistent context record
     *
     * @param key          Key of a persistent context record
     * @param defaultValue Default value is used in case nothing has been found for given key
     * @return Found value or default value in case of nothing can be found
     */
    @Override()
    public final String getStringValue(final String key, final String defaultValue) {
        PersistentContext persistentContext = fetchPersistentContext(key);
        String value = null;

        if (persistentContext == null) {
            value = defaultValue;
        } else {
            value = persistentContext.value;
        }

        return value;
    }

    /**
     * Get a {@link Boolean} value of a persistent context record
     *
     * @param key Key of a persistent context record
     * @return Value or false in case of nothing can be found
     */
    @Override()
    public final boolean getBooleanValue(final String key) {
        PersistentContext persistentContext = fetchPersistentContext(key);
        boolean value = false;

        if (null == persistentContext) {
            value = false;
        } else {
            value = Boolean.parseBoolean(persistentContext.value);
        }

        return value;
    }

    /**
     * Get an {@link Integer} value of a persistent context record
     *
     * @param key Key of a persistent context record
     * @return Value or 0 in case of nothing can be found
     */
    @Override()
    public final int getIntValue(final String key) {
        PersistentContext persistentContext = fetchPersistentContext(key);
        int value = 0;

        if (persistentContext == null) {
            value = 0;
        } else {
            value = Integer.parseInt(persistentContext.value);
        }

        return value;
    }

    /**
     * Get a {@link Long} value of a persistent context record
     *
     * @param key Key of a persistent context record
     * @return Value or 0 in case of nothing can be found
     */
    @Override()
    public final long getLongValue(final String key) {
        PersistentContext persistentContext = fetchPersistentContext(key);
        long value = 0;

        if (null == persistentContext) {
            value = 0;
        } else {
            value = Long.parseLong(persistentContext.value);
        }

        return value;
    }

    /**
     * Get all persistent context keys' values
     */
    public final Map<String, String> fetchAllPersistentContextValues() {
        // On error the map keeps whatever rows were read before the failure.
        Cursor cursor = null;
        Map<String, String> persistentContextValues = new HashMap<String, String>();
        // Each row is read into its own object (a NULL column leaves a field as it was), and its
        // key and value are copied into the map straight away. A repeated key keeps the last value.

        try {
            cursor = daoProvider.getReadableWrapper().query("persistent_context", null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    PersistentContext persistentContext = new PersistentContext();
                    daoProvider.getPersistentContextTable().readFromCursor(persistentContext, cursor, false);
                    persistentContextValues.put(persistentContext.key, persistentContext.value);
                } while (cursor.moveToNext());
            }

            Logger.info(LOGGER_TAG, Logger.format("<--> fetchAllPersistentContextValues(Size: %d)", persistentContextValues.size()));
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchAllPersistentContextValues()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return persistentContextValues;
    }

    /**
     * FROM clause linking each check-in to its subscriber through ColumnHelper.innerJoin, and that
     * subscriber to its network through ColumnHelper.leftJoin.
     */
    private static String reporterCheckInJoin() {
        StringBuilder joins = new StringBuilder();

        joins.append("reporter_check_in").append(" ");

        joins.append(ColumnHelper.innerJoin(
                "reporter_check_in", "mobile_subscriber_id",
                "mobile_subscriber", "id"
        )).append(" ");

        joins.append(ColumnHelper.leftJoin(
                "mobile_subscriber", "mobile_network_id",
                "mobile_network", "id"
        ));

        return joins.toString();
    }

    private List<String> reporterCheckInColumns() {
        ArrayList<String> columns = new ArrayList<String>();

        ColumnHelper.addColumns(columns, "reporter_check_in", daoProvider.getReporterCheckInTable().getColumnNames());
        ColumnHelper.addColumns(columns, "mobile_subscriber", daoProvider.getMobileSubscriberTable().getColumnNames());
        ColumnHelper.addColumns(columns, "mobile_network", daoProvider.getMobileNetworkTable().getColumnNames());

        return columns;
    }

    /**
     * Builds the check-in, its subscriber and that subscriber's network from one joined row, then
     * sets status, reason and timestamps explicitly. The subscriber is attached unconditionally;
     * response_timestamp stays unset when its column is NULL.
     */
    private ReporterCheckIn cursorToReporterCheckIn(final Cursor cursor) {
        ReporterCheckIn reporterCheckIn = new ReporterCheckIn();

        daoProvider.getReporterCheckInTable().readFromCursor(reporterCheckIn, cursor, true);

        cursor.getInt(cursor.getColumnIndex("reporter_check_in_mobile_subscriber_id"));

        reporterCheckIn.mobileSubscriber = cursorToMobileSubscriber(cursor);

        reporterCheckIn.status = cursor.getString(cursor.getColumnIndex("reporter_check_in_status"));

        reporterCheckIn.reason = cursor.getString(cursor.getColumnIndex("reporter_check_in_reason"));

        reporterCheckIn.timestamp = new Date(cursor.getLong(cursor.getColumnIndex("reporter_check_in_timestamp")));

        int responseTimestampIndex = cursor.getColumnIndex("reporter_check_in_response_timestamp");

        if (!cursor.isNull(responseTimestampIndex)) {
            reporterCheckIn.responseTimestamp = new Date(cursor.getLong(responseTimestampIndex));
        }

        return reporterCheckIn;
    }

    /**
     * Requires a non-null mobileSubscriber and timestamp. response_timestamp is written only when
     * set, so an absent response time leaves the column untouched.
     */
    private ContentValues reporterCheckInToValues(ReporterCheckIn reporterCheckIn) {
        ContentValues values = daoProvider.getReporterCheckInTable().toContentValues(reporterCheckIn);

        MobileSubscriber mobileSubscriber = reporterCheckIn.mobileSubscriber;

        values.put("mobile_subscriber_id", mobileSubscriber.id);
        values.put("status", reporterCheckIn.status);
        values.put("reason", reporterCheckIn.reason);
        values.put("timestamp", reporterCheckIn.timestamp.getTime());

        if (reporterCheckIn.responseTimestamp != null) {
            values.put("response_timestamp", reporterCheckIn.responseTimestamp.getTime());
        }

        return values;
    }

    /**
     * {@inheritDoc}
     */
    @Override()
    public final boolean createReporterCheckIn(final String reason) {
        ReporterCheckIn reporterCheckIn = new ReporterCheckIn();

        reporterCheckIn.mobileSubscriber = subscriberSource.getCurrentBinding();
        reporterCheckIn.osVersion = AppInfoUtil.getOsVersion();
        reporterCheckIn.reason = reason;

        return insertReporterCheckIn(reporterCheckIn);
    }

    /**
     * {@inheritDoc}
     */
    @Override()
    public final boolean createReporterCheckInIfNotExist(final String reason) {
        ReporterCheckIn reporterCheckIn = new ReporterCheckIn();

        reporterCheckIn.mobileSubscriber = subscriberSource.getCurrentBinding();
        reporterCheckIn.osVersion = AppInfoUtil.getOsVersion();
        reporterCheckIn.reason = reason;

        return ensureReporterCheckIn(reporterCheckIn);
    }

    /**
     * {@inheritDoc}
     */
    @Override()
    public final boolean createMetaStateReporterCheckIn(final String reason) {
        ReporterCheckIn reporterCheckIn = new ReporterCheckIn();

        reporterCheckIn.mobileSubscriber = subscriberSource.getCurrentBinding();
        reporterCheckIn.osVersion = AppInfoUtil.getOsVersion();
        reporterCheckIn.reason = reason;

        return saveMetaStateCheckIn(reporterCheckIn);
    }

    /**
     * Compares with the reason stored under the last_uap_checkin_reason context key. Example:
     * stored "A" and new "A" writes nothing and returns false; new "B" inserts a check-in and
     * stores "B"; nothing stored (TextHelper.isEmpty) inserts and stores. The key changes only
     * after a successful insert, so after a failed insert the next call with the same reason tries
     * again.
     */
    private boolean saveMetaStateCheckIn(ReporterCheckIn reporterCheckIn) {
        boolean success = false;

        try {
            PersistentContext persistentContext =
                    fetchPersistentContext("last_uap_checkin_reason");
            String lastUapCheckInReason = (null == persistentContext) ? null : persistentContext.value;

            if (TextHelper.isEmpty(lastUapCheckInReason)) {
                success = insertReporterCheckIn(reporterCheckIn);
            } else if (!reporterCheckIn.reason.equals(lastUapCheckInReason)) {
                // Reason changed since the last check-in => create a new check-in
                success = insertReporterCheckIn(reporterCheckIn);
            }

            if (success) {
                updatePersistentContext("last_uap_checkin_reason", reporterCheckIn.reason);
            }
        } catch (final Exception exception) {
            Logger.warn(
                LOGGER_TAG, Logger.format("<--> createMetaStateReporterCheckIn(error [%s])", exception.getMessage())
            );
        }

        return success;
    }

    /**
     * Single insert path for all three create methods; writes the new id back and returns true
     * when the insert yields an id above -1.
     */
    private boolean insertReporterCheckIn(ReporterCheckIn reporterCheckIn) {
        long insertedId;
        boolean result = false;
        final SqlDatabase db = daoProvider.getWritableWrapper();

        insertedId = db.insert("reporter_check_in", reporterCheckInToValues(reporterCheckIn));

        if (insertedId > -1) {
            reporterCheckIn.id = (int) insertedId;
            result = true;
        }

        return result;
    }

    /**
     * Queries for at most one id with the same reason; a count of 0 means none exists, and only
     * then is a check-in inserted. Errors are logged and return false.
     */
    private boolean ensureReporterCheckIn(ReporterCheckIn reporterCheckIn) {
        Cursor cursor = null;
        boolean result = false;

        try {
            cursor = daoProvider.getReadableWrapper().query(
                "reporter_check_in",
                new String[] { "id" },
                "reason = ?",
                new String[] { reporterCheckIn.reason },
                null, null,
                "1"
            );

            if (cursor.getCount() == 0) {
                // Record doesn't exist => Create new
                result = insertReporterCheckIn(reporterCheckIn);
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "createReporterCheckInIfNotExist()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override()
    public final boolean updateReporterCheckIn(ReporterCheckIn reporterCheckIn) {
        boolean result = false;
        final SqlDatabase db = daoProvider.getWritableWrapper();

        ContentValues values = reporterCheckInToValues(reporterCheckIn);
        String where = "id = ?";
        String[] whereArgs = new String[]{String.valueOf(reporterCheckIn.id)};
        long updated = db.update("reporter_check_in", values, where, whereArgs);

        if (updated > -1) {
            result = true;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override()
    public final List<ReporterCheckIn> fetchPendingCheckIns() {
        List<ReporterCheckIn> reporterCheckIns = new ArrayList<ReporterCheckIn>();
        Cursor cursor = null;
        List<String> columnList;

        try {
            columnList = reporterCheckInColumns();

            // Build SQL statement
            String[] columns = columnList.toArray(new String[columnList.size()]);

            cursor = daoProvider.getReadableWrapper().query(
                reporterCheckInJoin(),
                columns,
                "status = ?",
                new String[] { "Pending" },
                null
            );

            ReporterCheckIn reporterCheckIn;

            if (cursor.moveToFirst()) {
                do {
                    reporterCheckIn = cursorToReporterCheckIn(cursor);
                    reporterCheckIns.add(reporterCheckIn);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchPendingCheckIns()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reporterCheckIns;
    }

    /**
     * {@inheritDoc}
     */
    @Override()
    public final List<ReporterCheckIn> fetchSendingCheckIns() {
        List<ReporterCheckIn> reporterCheckIns = new ArrayList<ReporterCheckIn>();
        Cursor cursor = null;
        List<String> columnList;

        try {
            columnList = reporterCheckInColumns();

            // Build SQL statement
            String[] columns = columnList.toArray(new String[columnList.size()]);

            cursor = daoProvider.getReadableWrapper().query(
                reporterCheckInJoin(),
                columns,
                "status = ?", new String[]{"Sending"},
                null
            );

            ReporterCheckIn reporterCheckIn;

            if (cursor.moveToFirst()) {
                do {
                    reporterCheckIn = cursorToReporterCheckIn(cursor);
                    reporterCheckIns.add(reporterCheckIn);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchSendingCheckIns()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reporterCheckIns;
    }

    /**
     * {@inheritDoc}
     */
    @Override()
    public final String fetchLastStatsCheckIn() {
        Cursor cursor = null;
        String lastReason = null;
        String[] selectionArgs;
        String selection;

        try {
            // Build SQL statement
            String[] columns = new String[]{ "reason" };

            selection = "reason = ? OR reason = ?";

            selectionArgs = new String[]{
                "PhoenixAppStatsAttribution",
                "PrePhoenixAppStatsAttribution"
            };

            cursor = daoProvider.getReadableWrapper().query(reporterCheckInJoin(), columns, selection, selectionArgs, null, "timestamp DESC", "1");

            if (cursor.moveToFirst()) {
                lastReason = cursor.getString(cursor.getColumnIndex("reason"));
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchLastStatsCheckIn()" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lastReason;
    }

    /**
     * Reads the session, then sets start and end times from epoch-millisecond columns.
     */
    private ScreenSession cursorToScreenSession(final Cursor cursor) {
        ScreenSession session = new ScreenSession();

        daoProvider.getScreenSessionTable().readFromCursor(session, cursor, true);

        session.startTime = new Date(cursor.getLong(cursor.getColumnIndex("screen_session_start_time")));

        session.endTime = new Date(cursor.getLong(cursor.getColumnIndex("screen_session_end_time")));

        return session;
    }

    /**
     * start_time and end_time are stored as epoch milliseconds, so both dates must be non-null.
     */
    private ContentValues screenSessionToValues(ScreenSession session) {
        ContentValues values = daoProvider.getScreenSessionTable().toContentValues(session);

        values.put("start_time", session.startTime.getTime());
        values.put("end_time", session.endTime.getTime());

        return values;
    }

    @Override()
    public final boolean createScreenSession(ScreenSession session) {
        boolean success = false;
        SqlDatabase db = daoProvider.getWritableWrapper();

        long insertedId = db.insert("screen_session", screenSessionToValues(session));

        if (insertedId > -1) {
            session.id = (int) insertedId;
            success = true;
        }

        return success;
    }

    @Override()
    public final boolean updateScreenSession(ScreenSession session) {
        SqlDatabase db = daoProvider.getWritableWrapper();

        ContentValues values = screenSessionToValues(session);
        String where = "id = ?";
        String[] whereArgs = new String[] { String.valueOf(session.id) };
        long updated;

        updated = db.update("screen_session", values, where, whereArgs);

        return updated > -1;
    }

    @Override()
    public final List<ScreenSession> fetchScreenSessionsOnOrAfter(long start) {
        Cursor cursor = null;
        List<ScreenSession> sessions = new ArrayList<ScreenSession>();

        try {
            List<String> columnList = new ArrayList<>();

            // Build SQL statement
            ColumnHelper.addColumns(columnList, "screen_session", daoProvider.getScreenSessionTable().getColumnNames());

            String[] columns = (columnList.toArray(new String[columnList.size()]));
            String selection;
            String[] selectionArgs;

            // Sessions starting on or after #start
            selection = "screen_session.start_time >= ? ";
            selectionArgs = new String[] { String.valueOf(start) };

            cursor = daoProvider.getReadableWrapper().query(
                "screen_session", columns, selection, selectionArgs, null, null, null
            );

            if (cursor.moveToFirst()) {
                do {
                    sessions.add(cursorToScreenSession(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.info(LOGGER_TAG, "fetchScreenSessionsOnOrAfter()" + exception.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sessions;
    }

    @Override()
    public final boolean createUsageStat(UsageStat stat) {
        Logger.verbose(LOGGER_TAG, "--> createUsageStat()");

        boolean success = false;
        SqlDatabase db = daoProvider.getWritableWrapper();

        ContentValues values = daoProvider.getUsageStatTable().toContentValues(stat);

        AppVersion appVersion = stat.appVersion;

        if (appVersion != null) {
            values.put("app_version_id", appVersion.id);
        }

        PlanConfig planConfig = stat.planConfig;

        if (planConfig != null) {
            values.put("plan_config_id", planConfig.id);
        }

        values.put("start_time", stat.startTime.getTime());
        values.put("end_time", stat.endTime.getTime());
        values.put("last_time_used", stat.lastTimeUsed.getTime());
        values.put("interval_type", stat.intervalType);

        long insertedId = db.insert("usage_stat", values);

        if (insertedId > -1) {
            stat.id = (int) insertedId;
            success = true;
        }

        Logger.verbose(LOGGER_TAG, Logger.format("<-- createUsageStat(Created: %b)", success));

        return success;
    }

    @Override()
    public final List<UsageStat> fetchUsageStatForReporting(long start, long end, MonitorStatus monitorStatus) throws EngineException {
        List<UsageStat> filteredUsageStats = new ArrayList<>();
        Cursor cursor = null;

        try {
            SparseArray<PlanConfig> planArray;
            SparseArray<AppVersion> versionArray;

            Logger.info(LOGGER_TAG, Logger.format("<-> fetchUsageStatForReporting(start [%d], end [%d]", start, end));

            // Floors to UTC midnight by subtracting the remainder: 90000000 (01:00 on the second
            // UTC day) becomes 86400000, and an end of 180000000 becomes 172800000, so the window
            // spans whole UTC days.
            long clampedStartTimestamp = start - (start % 86400000L);
            long clampedEndTimestamp = end - (end % 86400000L);

            Logger.info(
                LOGGER_TAG,
                Logger.format(
                    "--- clampedStart [%d], clampedEnd [%d]",
                    clampedStartTimestamp,
                    clampedEndTimestamp
                )
            );

            String sql;

            planArray = new SparseArray<>();
            versionArray = new SparseArray<>();

            // The correlated subquery yields the id of the non-roaming Mobile plan of the
            // subscriber reached through the stat's plan; a stat with no plan or subscriber gets
            // NULL and keeps no planConfig.
            sql = "SELECT " +
                            // Usage Stat columns
                            "us.start_time AS usage_stat_start_time, " +
                            "us.end_time AS usage_stat_end_time, " +
                            "us.last_time_used AS usage_stat_last_time_used, " +
                            "us.time_in_foreground AS usage_stat_time_in_foreground, " +
                            "us.plan_config_id AS usage_stat_plan_config_id, " +
                            "us.app_version_id AS usage_stat_app_version_id, " +
                            "us.interval_type AS usage_stat_interval_type, " +
                            "us.launch_count AS usage_stat_launch_count, " +
                            "us.last_event AS usage_stat_last_event, " +

                            "(SELECT p2.id FROM plan_config p2 LEFT JOIN mobile_subscriber s2 ON p2.mobile_subscriber_id = s2.id WHERE s2.id = s.id AND p2.is_roaming = 0 AND p2.plan_mode_type = 'Mobile') as domestic_plan_id " +

                            "FROM " +
                            "usage_stat AS us " +
                            "LEFT JOIN plan_config AS pc ON us.plan_config_id=pc.id " +
                            "INNER JOIN app_version AS av ON us.app_version_id=av.id " +
                            "LEFT JOIN mobile_subscriber AS s ON s.id = pc.mobile_subscriber_id " +

                            "WHERE us.end_time >= " + clampedStartTimestamp + " " +
                            "AND us.end_time < " + clampedEndTimestamp + " " +
                            "ORDER BY us.start_time";

            Logger.info(LOGGER_TAG, Logger.format("--- query [%s]", sql));

            cursor = daoProvider.getReadableWrapper().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                // Extract column indices
                int startTimeIndex = cursor.getColumnIndex("usage_stat_start_time");

                int endTimeIndex = cursor.getColumnIndex("usage_stat_end_time");

                int lastTimeUsedIndex = cursor.getColumnIndex("usage_stat_last_time_used");

                int timeInForegroundIndex = cursor.getColumnIndex("usage_stat_time_in_foreground");

                int appVersionIdIndex = cursor.getColumnIndex("usage_stat_app_version_id");

                int intervalTypeIndex = cursor.getColumnIndex("usage_stat_interval_type");

                int launchCountIndex = cursor.getColumnIndex("usage_stat_launch_count");

                int lastEventIndex = cursor.getColumnIndex("usage_stat_last_event");

                int domesticPlanIdIndex = cursor.getColumnIndex("domestic_plan_id");

                do {
                    // Stop when the engine is cancelled
                    if ((null != monitorStatus) && monitorStatus.isActive()) {
                        throw new EngineException("Engine is cancelled - Stop fetching usage stats");
                    }

                    UsageStat filteredUsageStat = new UsageStat();

                    // Assign extracted values to item
                    filteredUsageStat.startTime = new Date(cursor.getLong(startTimeIndex));
                    filteredUsageStat.endTime = new Date(cursor.getLong(endTimeIndex));
                    filteredUsageStat.lastTimeUsed = new Date(cursor.getLong(lastTimeUsedIndex));
                    filteredUsageStat.timeInForeground = cursor.getLong(timeInForegroundIndex);

                    filteredUsageStat.intervalType = cursor.getInt(intervalTypeIndex);
                    filteredUsageStat.launchCount = cursor.getInt(launchCountIndex);
                    filteredUsageStat.lastEvent = cursor.getInt(lastEventIndex);

                    if (!cursor.isNull(domesticPlanIdIndex)) {
                        if (planArray.get(cursor.getInt(domesticPlanIdIndex)) == null) {
                            PlanConfig domesticPlanConfig = fetchPlanConfig(cursor.getInt(domesticPlanIdIndex));

                            planArray.append(cursor.getInt(domesticPlanIdIndex), domesticPlanConfig);
                        }

                        PlanConfig domesticPlanConfig = planArray.get(cursor.getInt(domesticPlanIdIndex));

                        filteredUsageStat.planConfig = domesticPlanConfig;
                    }

                    // Each distinct version id costs one fetchAppVersion query the first time it
                    // appears; later rows reuse the cached object.
                    if (!cursor.isNull(appVersionIdIndex)) {
                        if (versionArray.get(cursor.getInt(appVersionIdIndex)) == null) {
                            AppVersion version = fetchAppVersion(cursor.getInt(appVersionIdIndex));

                            versionArray.append(cursor.getInt(appVersionIdIndex), version);
                        }

                        AppVersion version = versionArray.get(cursor.getInt(appVersionIdIndex));

                        filteredUsageStat.appVersion = version;
                    }

                    filteredUsageStats.add(filteredUsageStat);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.warn(LOGGER_TAG, Logger.format("<--> fetchUsageStatForReporting(error [%s])", exception.getMessage()));

            filteredUsageStats = new ArrayList<>();

            if (exception instanceof EngineException) {
                throw exception;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return filteredUsageStats;
    }

    /**
     * Comma-separated plan ids for the IN list in fetchRawUsage; plans 3 and 5 give "3,5".
     */
    private static String joinPlanConfigIds(List<PlanConfig> pendingPlans) {
        List<Integer> ids = new ArrayList<>();

        for (PlanConfig planConfig : pendingPlans) {
            ids.add(planConfig.id);
        }

        String csvIds = TextHelper.join(ids, ",");

        return csvIds;
    }

    /**
     * True when any plan has mode type "Wifi" and is not roaming; fetchRawUsage then also accepts
     * usage rows with no plan id.
     */
    private static boolean containsNonRoamingWifiPlan(List<PlanConfig> planConfigs) {
        for (PlanConfig planConfig : planConfigs) {
            if (planConfig.planModeType.equals("Wifi") && !planConfig.isRoaming) {
                return true;
            }
        }

        return false;
    }

    @Override()
    public final void addListener(DataObserver observer) {
        daoProvider.observers.addListener(observer);
    }

    @Override()
    public final void removeListener(DataObserver observer) {
        daoProvider.observers.removeListener(observer);
    }
}
