package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.weltaza.astrq.notification.ConsentNotificationReceiver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.EngineServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class EngineServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File stats;
    private int uid;
    private EngineServerStandIn server;

    @Before
    public void setUp() throws Exception {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("26201");
        shadowOf(telephony).setNetworkOperator("26201");
        uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).uid;
        stats = File.createTempFile("qtaguid", "stats");
        NetworkUsageProvider.statsPath = stats.getPath();
        writeStats(1000, 500);
        server = new EngineServerStandIn(0);
    }

    @After
    public void tearDown() {
        server.stop();
        NetworkStatsFeed.withdraw();
    }

    /** One untagged line for the app on wlan0 and a tagged part of it that must not count twice. */
    private void writeStats(long rx, long tx) throws IOException {
        try (FileWriter out = new FileWriter(stats)) {
            out.write("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n");
            out.write("2 wlan0 0x0 " + uid + " 0 " + rx + " 1 " + tx + " 1\n");
            out.write("3 wlan0 0x100 " + uid + " 0 " + rx + " 1 " + tx + " 1\n");
        }
    }

    private static EngineService start(ServiceController<EngineService> controller) throws InterruptedException {
        EngineService engine = controller.create().get();
        for (int i = 0; i < 100 && !engine.isReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue(engine.isReady());
        return engine;
    }

    private static long[] usage(EngineService engine) throws InterruptedException {
        SQLiteDatabase db = ((PersistentStoreManager) engine.getUsageStore()).getHelper().getReadableDatabase();
        long[] sums = new long[2];
        for (int i = 0; i < 100; i++) {
            try (Cursor cursor = db.rawQuery("SELECT TOTAL(ingress_usage), TOTAL(egress_usage) FROM usage", null)) {
                cursor.moveToFirst();
                sums[0] = cursor.getLong(0);
                sums[1] = cursor.getLong(1);
            }
            if (sums[0] > 0) {
                break;
            }
            Thread.sleep(50);
        }
        return sums;
    }

    private static String query(EngineService engine, String sql) {
        SQLiteDatabase db = ((PersistentStoreManager) engine.getUsageStore()).getHelper().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void collectsUsageKeepsItAcrossRestartAndReportsIt() throws Exception {
        ServiceController<EngineService> controller = Robolectric.buildService(EngineService.class);
        EngineService engine = start(controller);
        // the new SIM gave a check-in
        assertEquals("NewSim", query(engine, "SELECT reason FROM reporter_check_in"));

        writeStats(1600, 700);
        engine.handleIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long[] sums = usage(engine);
        assertEquals(600, sums[0]);
        assertEquals(200, sums[1]);
        controller.destroy();

        // counted while the engine was stopped: attributed from the stored snapshot at start
        writeStats(2000, 800);
        controller = Robolectric.buildService(EngineService.class);
        engine = start(controller);
        sums = usage(engine);
        for (int i = 0; i < 100 && sums[0] < 1000; i++) {
            Thread.sleep(50);
            sums = usage(engine);
        }
        assertEquals(1000, sums[0]);
        assertEquals(300, sums[1]);

        // reports cover completed hours: move the rows an hour back
        ((PersistentStoreManager) engine.getUsageStore()).getHelper().getWritableDatabase()
                .execSQL("UPDATE usage SET timestamp = timestamp - 3600000");
        engine.getEngine().reportingPort = server.getPort();
        ((ReportScheduler) engine.getConfig()).sendReports();

        assertEquals(2, server.reports.size());
        assertEquals("#1#", server.checkins.get(0));
        assertTrue(server.reports.get(0).contains("reason=\"1\""));
        assertTrue(server.reports.get(1).contains("rx=\"1000\""));
        assertEquals("Sent", query(engine, "SELECT status FROM reporter_check_in"));
        UsageStore store = engine.getUsageStore();
        assertEquals("200", store.getStringValue("last_checkin_response_code", null));
        assertEquals("200", store.getStringValue("last_report_response_code", null));
        assertEquals("0", store.getStringValue("usage_report_failure_count", null));
        assertTrue(store.getStringValue("last_usage_report_time", null) != null);
        controller.destroy();
    }

    /** The usage rows after the first collection from network stats, as awaitUsage gives them. */
    private static final String FIRST_USAGE = "com.example.other Mobile 400 40 0, com.example.other Wifi 300 30 0, "
            + "com.weltaza.astrq Mobile 200 20 4, com.weltaza.astrq Wifi 600 60 4";

    /**
     * This app's usage (in the foreground) and one more app's on Wi-Fi and mobile, grown by
     * growth steps since the engine started.
     */
    private void reportNetworkStats(NetworkStatsFeed feed, long growth) {
        feed.report(ConnectivityManager.TYPE_WIFI, uid, 1, 5000 + 600 * growth, 500 + 60 * growth);
        feed.report(ConnectivityManager.TYPE_MOBILE, uid, 1, 4000 + 200 * growth, 400 + 20 * growth);
        feed.report(ConnectivityManager.TYPE_WIFI, 10123, 0, 3000 + 300 * growth, 300 + 30 * growth);
        feed.report(ConnectivityManager.TYPE_MOBILE, 10123, 0, 2000 + 400 * growth, 200 + 40 * growth);
    }

    /** Each app's and network's rx, tx and flags, once they are what is expected or after 5 s. */
    private static String awaitUsage(EngineService engine, String expected) throws InterruptedException {
        String rows = null;
        for (int i = 0; i < 100 && !expected.equals(rows); i++) {
            Thread.sleep(50);
            rows = query(engine, "SELECT GROUP_CONCAT(r, ', ') FROM (SELECT a.package_name || ' ' || p.plan_mode_type"
                    + " || ' ' || SUM(u.ingress_usage) || ' ' || SUM(u.egress_usage) || ' ' || MAX(u.flags) AS r"
                    + " FROM usage u JOIN app_version v ON u.app_version_id = v.id JOIN app a ON v.app_id = a.id"
                    + " JOIN plan_config p ON u.plan_config_id = p.id GROUP BY a.package_name, p.plan_mode_type ORDER BY r)");
        }
        return rows;
    }

    /**
     * With no stats file the engine reads Android's network stats (type 3): it starts, the usage
     * grows one step and a network change collects it.
     */
    private ServiceController<EngineService> startOnNetworkStats(NetworkStatsFeed feed) throws InterruptedException {
        stats.delete();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.uid = 10123;
        shadowOf(context.getPackageManager()).installPackage(other);
        reportNetworkStats(feed, 0);
        ServiceController<EngineService> controller = Robolectric.buildService(EngineService.class);
        EngineService engine = start(controller);
        reportNetworkStats(feed, 1);
        engine.handleIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(FIRST_USAGE, awaitUsage(engine, FIRST_USAGE));
        return controller;
    }

    @Test
    public void collectsTwoAppsUsageOnBothNetworksFromNetworkStatsAsHourlyRows() throws Exception {
        NetworkStatsFeed feed = new NetworkStatsFeed();
        ServiceController<EngineService> controller = startOnNetworkStats(feed);
        EngineService engine = controller.get();

        // a second collection adds the growth only
        reportNetworkStats(feed, 3);
        engine.handleIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String grown = "com.example.other Mobile 1200 120 0, com.example.other Wifi 900 90 0, "
                + "com.weltaza.astrq Mobile 600 60 4, com.weltaza.astrq Wifi 1800 180 4";
        assertEquals(grown, awaitUsage(engine, grown));
        long hour = Long.parseLong(query(engine, "SELECT MIN(timestamp) FROM usage"));
        assertEquals(DateUtil.startOfHour(new Date(hour)).getTime(), hour);
        assertEquals(String.valueOf(hour), query(engine, "SELECT MAX(timestamp) FROM usage"));
        assertEquals("NetworkStatsAttribution", query(engine, "SELECT reason FROM reporter_check_in WHERE reason <> 'NewSim'"));
        controller.destroy();
    }

    @Test
    public void reportsTheNetworkStatsUsageOfBothAppsInTheNextUsageReport() throws Exception {
        ServiceController<EngineService> controller = startOnNetworkStats(new NetworkStatsFeed());
        EngineService engine = controller.get();
        ((PersistentStoreManager) engine.getUsageStore()).getHelper().getWritableDatabase()
                .execSQL("UPDATE usage SET timestamp = timestamp - 3600000");
        engine.getEngine().reportingPort = server.getPort();
        ((ReportScheduler) engine.getConfig()).sendReports();

        assertEquals(2, server.reports.size());
        assertTrue(server.reports.get(0).contains("reason=\"4\""));
        // the usage report's rows, in the same form, its app ids named by its app table
        String report = server.reports.get(1);
        Map<String, String> apps = new HashMap<>();
        Matcher app = Pattern.compile("<a id=\"(\\d+)\" package_name=\"([^\"]+)\"").matcher(report);
        while (app.find()) {
            apps.put(app.group(1), app.group(2));
        }
        List<String> rows = new ArrayList<>();
        Matcher row = Pattern.compile("app_id=\"(\\d+)\" plan=\"(\\w+)\"[^>]* rx=\"(\\d+)\" tx=\"(\\d+)\" flags=\"(\\d+)\"").matcher(report);
        while (row.find()) {
            rows.add(apps.get(row.group(1)) + " " + row.group(2) + " " + row.group(3) + " " + row.group(4) + " " + row.group(5));
        }
        Collections.sort(rows);
        assertEquals(FIRST_USAGE, String.join(", ", rows));
        controller.destroy();
    }

    @Test
    public void keepsCheckInsPendingWhenTheServerIsAwayAndSendsNothingWhenReportingIsOff() throws Exception {
        ServiceController<EngineService> controller = Robolectric.buildService(EngineService.class);
        EngineService engine = start(controller);
        UsageStore store = engine.getUsageStore();
        engine.getEngine().reportingPort = server.getPort();
        server.stop();
        ((ReportScheduler) engine.getConfig()).sendReports();
        assertEquals("Pending", query(engine, "SELECT status FROM reporter_check_in"));
        assertEquals("1", store.getStringValue("checkin_report_failure_count", null));
        assertEquals("999", store.getStringValue("last_checkin_response_code", null));

        server = new EngineServerStandIn(0);
        engine.getEngine().reportingPort = server.getPort();
        store.updatePersistentContext("reporter_enabled", "0");
        ((ReportScheduler) engine.getConfig()).sendReports();
        assertEquals(0, server.reports.size());
        controller.destroy();
        // the monitors' receivers and the host's are gone with the engine; the manifest's stay
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .allMatch(receiver -> receiver.broadcastReceiver instanceof ConsentNotificationReceiver));
    }
}
