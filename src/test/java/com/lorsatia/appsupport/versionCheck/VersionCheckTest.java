package com.lorsatia.appsupport.versionCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VersionServerStandIn;
import unnamed.GuidStore;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private static final String STORE_PAGE = "market://details?id=com.weltaza.astrq";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences versions = app.getSharedPreferences("app_version_preference", Context.MODE_PRIVATE);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private VersionServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new VersionServerStandIn(0, "7.0.0");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs one check as the service's worker does, and waits until its answer is handled. */
    private void check(Intent intent) throws Exception {
        server.lastRequest = null;
        Robolectric.buildService(ClientVersionCheckService.class, intent).create().get().onHandleIntent(intent);
        // OkHttp names a call's thread after its URL while the call and its callback run.
        for (int i = 0; i < 500 && (server.lastRequest == null || Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().startsWith("OkHttp http"))); i++) {
            Thread.sleep(10);
        }
    }

    /** The check the main screen starts, pointed at the stand-in server. */
    private Intent startedCheck() {
        GuidStore.save(app, "guid-1");
        Robolectric.buildActivity(MainActivity2.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ClientVersionCheckService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started.putExtra("angelfish_server_port", server.getPort());
    }

    private static String notificationPage(NotificationManager notifications) {
        return shadowOf(shadowOf(notifications).getNotification(13376).contentIntent).getSavedIntent().getDataString();
    }

    @Test
    public void theMainScreenStartsTheCheckThatNotifiesOnceOfANewerVersionAndRearms() throws Exception {
        // a store app that opens the server's install address
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), store);
        Intent started = startedCheck();

        check(started);
        assertEquals("guid-1", server.lastRequest.get("guid"));
        assertEquals("7.0.0", server.lastRequest.get("mdm_version"));
        assertFalse(versions.getBoolean("app_update_available", false));
        assertFalse(ClientVersionCheckService.isNotScheduled(app));

        server.latestVersion = "7.1.0";
        check(started);
        assertTrue(versions.getBoolean("app_update_available", false));
        assertEquals(STORE_PAGE, notificationPage(notifications));
        notifications.cancelAll();
        check(started);
        assertNull(shadowOf(notifications).getNotification(13376));
    }

    @Test
    public void aNotificationWhoseInstallAddressNoAppOpensOpensTheWebStorePage() throws Exception {
        server.latestVersion = "7.1.0";
        check(startedCheck());
        assertEquals("http://play.google.com/store/apps/details?id=com.weltaza.astrq", notificationPage(notifications));
    }

    private static MainActivity2 clickNewVersion(int button) {
        // the dialog as restored after a turn
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().recreate().get();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NewVersion")).getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NewVersion"));
        return main;
    }

    private static boolean offered() {
        return Robolectric.buildActivity(MainActivity2.class).setup().get().getSupportFragmentManager().findFragmentByTag("NewVersion") != null;
    }

    @Test
    public void theMainScreenOffersAStoredUpdateWeeklyUntilIgnored() {
        versions.edit().putBoolean("app_update_available", true).putString("latest_mdm_version_display_name", "7.1.0")
                .putString("latest_mdm_install_uri", STORE_PAGE).commit();
        assertEquals(STORE_PAGE, shadowOf(clickNewVersion(R.id.dialog_positive)).getNextStartedActivity().getDataString());
        assertFalse(offered());

        // a newer version resets the time, as the service does
        versions.edit().putLong("last_app_update_app_notification_time", 0).commit();
        clickNewVersion(R.id.dialog_neutral);
        versions.edit().putLong("last_app_update_app_notification_time", 0).commit();
        clickNewVersion(R.id.dialog_negative);
        assertTrue(versions.getBoolean("ignore_version_update", false));
        versions.edit().putLong("last_app_update_app_notification_time", 0).commit();
        assertFalse(offered());
    }
}
