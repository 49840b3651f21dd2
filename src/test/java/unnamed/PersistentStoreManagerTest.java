package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageCategory;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageStat;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PersistentStoreManagerTest {
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private PersistentStoreManager store;
    private MobileSubscriber subscriber;

    @Before
    public void setUp() {
        store = PersistentStoreManager.getInstance();
        store.daoProvider = new AppDatabaseHelper(context, "mdm.db", SchemaVersion.latest());
        store.subscriberSource = (ServiceHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServiceHost.class}, (proxy, method, args) -> subscriber);
    }

    @After
    public void tearDown() {
        store.daoProvider.close();
        PersistentStoreManager.stop();
    }

    /** Table, index and view names with each table's column names, as sqlite_master holds them. */
    private static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
        Map<String, TreeSet<String>> schema = new TreeMap<>();
        try (Cursor c = db.rawQuery("SELECT type, name FROM sqlite_master WHERE name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (c.moveToNext()) {
                TreeSet<String> columns = new TreeSet<>();
                if (c.getString(0).equals("table")) {
                    try (Cursor t = db.rawQuery("PRAGMA table_info(" + c.getString(1) + ")", null)) {
                        while (t.moveToNext()) {
                            columns.add(t.getString(1));
                        }
                    }
                }
                schema.put(c.getString(0) + " " + c.getString(1), columns);
            }
        }
        return schema;
    }

    private MobileSubscriber storedSubscriber() {
        MobileNetwork network = new MobileNetwork();
        network.mcc = "310";
        network.mnc = "260";
        network.isoCountryCode = "us";
        subscriber = new MobileSubscriber();
        subscriber.hashedImsi = "imsi-hash";
        subscriber.mobileNetwork = network;
        assertTrue(store.createMobileSubscriber(subscriber, true));
        return subscriber;
    }

    @Test
    public void newInstallCreatesTheLatestSchema() {
        SQLiteDatabase db = store.daoProvider.getWritableDatabase();
        assertEquals(SchemaVersion.latest(), db.getVersion());
        assertEquals("[index mobile_subscriber_index, index usage_index, index usagestat_index, index wifi_network_unique_index, "
                + "table app, table app_installation_event, table app_version, table mobile_network, table mobile_subscriber, "
                + "table persistent_context, table plan_config, table reporter_check_in, table screen_session, table usage, "
                + "table usage_stat, table wifi_network, view vw_aie]", schema(db).keySet().toString());
    }

    @Test
    public void upgradeFromV78EndsAtTheSchemaOfANewInstall() {
        AppDatabaseHelper helper = store.daoProvider;
        context.getDatabasePath("mdm.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mdm.db"), null);
        // Version 78 had neither app_installation_event, usage_stat (with its index) nor usage.backfill_period.
        for (TableMapper<?> table : Arrays.asList(helper.getMobileNetworkTable(), helper.getMobileSubscriberTable(),
                helper.getWifiNetworkTable(), helper.getAppTable(), helper.getAppVersionTable(), helper.getPlanConfigTable(),
                helper.getScreenSessionTable(), helper.getReporterCheckInTable(), helper.getPersistentContextTable())) {
            old.execSQL(table.createTableSql());
        }
        old.execSQL(helper.getUsageTable().createTableSql().replace(", backfill_period INTEGER", ""));
        AppDatabaseHelper.createIndices(new SqlDatabaseWrapper(old));
        old.execSQL("INSERT INTO persistent_context (key, value) VALUES ('imei', '1'), ('guid', 'g')");
        old.setVersion(78);
        old.close();

        SQLiteDatabase upgraded = helper.getWritableDatabase();
        SQLiteDatabase fresh = new AppDatabaseHelper(context, "fresh.db", SchemaVersion.latest()).getWritableDatabase();
        assertEquals(SchemaVersion.latest(), upgraded.getVersion());
        assertEquals(schema(fresh), schema(upgraded));
        assertEquals(Collections.singletonMap("guid", "g"), store.fetchAllPersistentContextValues());
    }

    @Test
    public void networksSubscribersPlansAndWifiAreStoredAndReadBack() {
        MobileSubscriber stored = storedSubscriber();
        assertEquals(stored.mobileNetwork.id, store.fetchMobileNetworkByMccMnc("310", "260").id);
        // Updating a subscriber saves its network too.
        stored.mobileNetwork.isoCountryCode = "pr";
        stored.md5HashedImsi = "md5";
        assertTrue(store.updateMobileSubscriber(stored));
        MobileSubscriber read = store.fetchMobileSubscriber("imsi-hash");
        assertEquals("md5", read.md5HashedImsi);
        assertEquals("pr", read.mobileNetwork.isoCountryCode);
        assertEquals(1, store.fetchAllMobileSubscribers().size());

        // The four default plans are made once, with the subscriber.
        List<PlanConfig> plans = store.fetchPlansForMobileSubscriber(read);
        assertEquals(4, plans.size());
        assertEquals(4, store.fetchAllPlans().size());
        assertEquals("imsi-hash", store.fetchAllPlans().get(0).mobileSubscriber.hashedImsi);

        WifiNetwork wifi = new WifiNetwork();
        wifi.bssid = "00:11:22:33:44:55";
        wifi.ssid = "home";
        assertTrue(store.createWifiNetwork(wifi));
        wifi.isPublic = true;
        assertTrue(store.updateWifiNetwork(wifi));
        assertTrue(store.fetchWifiNetworkByBssidAndSsid("00:11:22:33:44:55", "home").isPublic);
        assertEquals(wifi.id, store.fetchWifiNetworkBySsid("home").id);
        // equal networks are one key
        assertEquals(1, new HashSet<>(Arrays.asList(wifi, store.fetchWifiNetworkBySsid("home"))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(stored.mobileNetwork, read.mobileNetwork)).size());
    }

    @Test
    public void appsVersionsEventsUsageSessionsAndStatsAreStoredAndReadBack() throws EngineException {
        PlanConfig plan = store.fetchPlansForMobileSubscriber(storedSubscriber()).get(0);
        App app = new App();
        app.packageName = "com.example";
        app.uid = 10001;
        AppVersion version = new AppVersion();
        version.setApp(app);
        version.setVersionString("1.0");
        version.setLocale(Locale.getDefault().toString());
        new VersionUpdater().storeVersion(store, version, new HashMap<>());
        assertEquals(version, PackageMonitor.getInstance().getVersionsByUid().get(10001));
        assertEquals("1.0", store.fetchLatestAppVersionForPackageName("com.example").versionString);
        app.uid = 10002;
        assertTrue(store.updateApp(app));
        assertEquals(10002, store.fetchAllApps(null).get(0).uid);

        long now = System.currentTimeMillis();
        AppInstallationEvent event = new AppInstallationEvent();
        event.planConfig = plan;
        event.appVersion = version;
        event.eventType = 2;
        event.timestamp = new Date(now - 1000);
        assertTrue(store.createAppInstallationEvent(event));
        assertEquals(2, store.fetchInstallationEventBefore(now, app).eventType);

        ScreenSession session = new ScreenSession();
        session.startTime = session.endTime = new Date(now - 500);
        assertTrue(store.createScreenSession(session));
        session.endTime = new Date(now);
        assertTrue(store.updateScreenSession(session));
        assertEquals(now, store.fetchScreenSessionsOnOrAfter(now - 500).get(0).endTime.getTime());

        Usage usage = new Usage();
        usage.planConfig = plan;
        usage.appVersion = version;
        usage.screenSession = session;
        usage.radioAccessTechnology = NetworkType.UNKNOWN;
        usage.usageCategory = UsageCategory.Data;
        usage.timestamp = new Date(now);
        usage.ingressUsage = 100;
        assertTrue(store.createUsage(usage));
        usage.ingressUsage = 300;
        assertTrue(store.updateUsage(usage));
        List<Usage> raw = store.fetchRawUsage(now, now + 1, Collections.singletonList(plan), UsageCategory.Data, null);
        assertEquals(300, raw.get(0).ingressUsage);
        assertEquals("com.example", raw.get(0).appVersion.app.packageName);

        UsageStat stat = new UsageStat();
        stat.planConfig = plan;
        stat.appVersion = version;
        stat.startTime = stat.lastTimeUsed = new Date(now - DAY);
        stat.endTime = new Date(now);
        stat.launchCount = 3;
        assertTrue(store.createUsageStat(stat));
        assertEquals(3, store.fetchUsageStatForReporting(now - DAY, now + DAY, null).get(0).launchCount);
    }

    @Test
    public void rawUsageWithoutAnAppVersionIsFetched() throws EngineException {
        PlanConfig plan = store.fetchPlansForMobileSubscriber(storedSubscriber()).get(0);
        long now = System.currentTimeMillis();
        Usage usage = new Usage();
        usage.planConfig = plan;
        usage.radioAccessTechnology = NetworkType.UNKNOWN;
        usage.usageCategory = UsageCategory.Data;
        usage.timestamp = new Date(now);
        usage.ingressUsage = 100;
        assertTrue(store.createUsage(usage));
        List<Usage> raw = store.fetchRawUsage(now, now + 1, Collections.singletonList(plan), UsageCategory.Data, null);
        assertEquals(1, raw.size());
        assertEquals(100, raw.get(0).ingressUsage);
    }

    @Test
    public void checkInsAreStoredWithTheCurrentSubscriberAndReadBackByStatus() {
        storedSubscriber();
        assertTrue(store.createReporterCheckIn("NewSim"));
        ReporterCheckIn checkIn = store.fetchPendingCheckIns().get(0);
        assertEquals("NewSim", checkIn.reason);
        assertEquals("imsi-hash", checkIn.mobileSubscriber.hashedImsi);
        checkIn.status = "Sending";
        assertTrue(store.updateReporterCheckIn(checkIn));
        assertTrue(store.fetchPendingCheckIns().isEmpty());
        assertEquals(1, store.fetchSendingCheckIns().size());

        // The collector reads back the newer of the two app-stats attributions.
        store.createReporterCheckIn("PrePhoenixAppStatsAttribution");
        store.createReporterCheckIn("PhoenixAppStatsAttribution");
        for (ReporterCheckIn stats : store.fetchPendingCheckIns()) {
            stats.timestamp = new Date(stats.reason.equals("PrePhoenixAppStatsAttribution") ? 2000 : 1000);
            store.updateReporterCheckIn(stats);
        }
        assertEquals("PrePhoenixAppStatsAttribution", store.fetchLastStatsCheckIn());
    }

    @Test
    public void persistentContextValuesAreWrittenReadAndListed() {
        store.updatePersistentContext("count", "1");
        store.updatePersistentContext("count", "41");
        store.updatePersistentContext("flag", "true");
        store.updatePersistentContext("cleared", null);
        assertEquals("41", store.getStringValue("count", null));
        assertEquals(41, store.getIntValue("count"));
        assertEquals(41L, store.getLongValue("count"));
        assertTrue(store.getBooleanValue("flag"));
        assertEquals("none", store.getStringValue("missing", "none"));
        Map<String, String> all = new HashMap<>();
        all.put("count", "41");
        all.put("flag", "true");
        all.put("cleared", null);
        assertEquals(all, store.fetchAllPersistentContextValues());
    }

    @Test
    public void flushTrimsOldRowsInTheBackground() throws Exception {
        PlanConfig plan = store.fetchPlansForMobileSubscriber(storedSubscriber()).get(0);
        long now = System.currentTimeMillis();
        // The last report time is newer than the seven-day floor, so data usage before it goes.
        store.updatePersistentContext("last_usage_report_time", DateUtil.formatUtcDate(new Date(now - 2 * DAY)));
        for (long age : new long[]{3 * DAY, DAY}) {
            for (PlanConfig usagePlan : Arrays.asList(plan, null)) {
                for (UsageCategory category : Arrays.asList(UsageCategory.Data, UsageCategory.Voice)) {
                    Usage usage = new Usage();
                    usage.planConfig = usagePlan;
                    usage.radioAccessTechnology = NetworkType.UNKNOWN;
                    usage.usageCategory = category;
                    usage.timestamp = new Date(now - age);
                    store.createUsage(usage);
                }
            }
        }
        // Sent check-ins and usage stats go after seven days, except the oldest check-in.
        for (long age : new long[]{20 * DAY, 10 * DAY, DAY}) {
            store.createReporterCheckIn("r");
            ReporterCheckIn checkIn = store.fetchPendingCheckIns().get(0);
            checkIn.status = "Sent";
            checkIn.timestamp = new Date(now - age);
            store.updateReporterCheckIn(checkIn);
            UsageStat stat = new UsageStat();
            stat.startTime = stat.endTime = stat.lastTimeUsed = new Date(now - age);
            store.createUsageStat(stat);
        }
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);

        store.flush();
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        SQLiteDatabase db = store.daoProvider.getReadableDatabase();
        assertEquals(6, DatabaseUtils.queryNumEntries(db, "usage"));
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM usage WHERE usage_category = 0 AND timestamp < " + (now - 2 * DAY), null));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "reporter_check_in"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "usage_stat"));
    }
}
