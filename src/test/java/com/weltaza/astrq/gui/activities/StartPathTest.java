package com.weltaza.astrq.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.PermissionUtil;
import com.weltaza.astrq.R;
import com.weltaza.astrq.analytics.firebase.fcm.FcmBroadcaster;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.util.PreferenceUtils;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.ConsentFragment;
import unnamed.ExistingUserConsentFragment;
import unnamed.PagedConsentFragment;
import unnamed.PersistentStoreManager;
import unnamed.ShadowTetheringManager;
import unnamed.UsagePermissionDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class StartPathTest {
    private final StartHost host = new StartHost();
    private final SharedPreferences firstStart = host.app.getSharedPreferences("firststart", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        host.stop();
    }

    private static Fragment shown(Activity activity, int id) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(id);
    }

    private static Fragment tagged(Activity activity, String tag) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Activity launch(Intent intent) {
        Activity launcher = host.start(intent).get();
        host.runUntil(launcher::isFinishing);
        return launcher;
    }

    @Test
    public void launcherWaitsForTheEngineMigratesOnceAndRoutes() {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(host.app, LauncherActivity.class);
        Activity launcher = host.start(launch).get();
        host.runUntil(() -> true);
        // no engine bound yet: the launcher waits
        assertFalse(launcher.isFinishing());
        host.bindEngine();
        host.runUntil(launcher::isFinishing);
        Intent consent = StartHost.started(launcher);
        assertEquals(ConsentActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals(1, consent.getIntExtra("extra.consent.variant", -1));
        assertTrue(firstStart.getBoolean("preference_constants_migration_status", false));

        // consent given, on-boarding not finished: on-boarding; legacy values are not migrated twice
        firstStart.edit().putBoolean("preference.consent.given", true).commit();
        PersistentStoreManager.getInstance().updatePersistentContext("rate_app_user_preference", "3");
        assertEquals(OnBoardingActivity.class.getName(), StartHost.started(launch(launch)).getComponent().getClassName());
        assertFalse(firstStart.contains("rate_app_user_preference"));

        // on-boarding done in this version: the launch intent and its push extras go to the main screen
        firstStart.edit().putBoolean("preference.on.boarding.complete", true).commit();
        PreferenceUtils.persist(firstStart);
        final Intent[] pushed = {null};
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushed[0] = intent;
            }
        }, new IntentFilter(FcmBroadcaster.ACTION_PUSH));
        Intent main = StartHost.started(launch(new Intent(launch).putExtra("push_notification", "sale")));
        assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
        assertEquals("sale", main.getStringExtra("push_notification"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("sale", pushed[0].getStringExtra("push_notification"));
    }

    @Test
    public void consentIsStoredInTheEngineOnceItHasAnswered() {
        Intent paged = new Intent(host.app, ConsentActivity.class).putExtra("extra.consent.variant", 2);
        ActivityController<Activity> screen = host.start(paged);
        Activity consent = screen.get();
        host.runUntil(() -> true);
        // before the engine answers there is nothing to continue from
        assertNull(shown(consent, R.id.fragment_container));
        host.bindEngine();
        screen.pause().resume();
        host.runUntil(() -> shown(consent, R.id.fragment_container) != null);
        PagedConsentFragment fragment = (PagedConsentFragment) shown(consent, R.id.fragment_container);
        consent.findViewById(R.id.app_consent_switch).performClick();
        consent.findViewById(R.id.consent_continue).performClick();
        assertTrue(fragment.handleBackPressed());
        assertFalse(fragment.handleBackPressed());
        consent.findViewById(R.id.consent_continue).performClick();
        consent.findViewById(R.id.intel_consent_switch).performClick();
        consent.findViewById(R.id.consent_continue).performClick();
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        assertEquals(2, store.getIntValue("app_consent"));
        assertEquals(2, store.getIntValue("intel_consent"));
        assertTrue(store.getBooleanValue("consent_confirmed"));
        assertTrue(firstStart.getBoolean("preference.consent.given", false));
        assertEquals(OnBoardingActivity.class.getName(), StartHost.started(consent).getComponent().getClassName());

        Activity existing = host.start(new Intent(host.app, ConsentActivity.class).putExtra("is.new.user", false)).get();
        host.runUntil(() -> shown(existing, R.id.fragment_container) != null);
        assertTrue(shown(existing, R.id.fragment_container) instanceof ExistingUserConsentFragment);
        existing.findViewById(R.id.app_consent_switch).performClick();
        existing.findViewById(R.id.consent_continue).performClick();
        assertEquals(1, store.getIntValue("app_consent"));
        assertEquals(MainActivity2.class.getName(), StartHost.started(existing).getComponent().getClassName());
    }

    @Test
    public void onBoardingStepsThroughPermissionsAndUsageAccessToMain() {
        host.bindEngine();
        host.withUsageAccessSettings();
        ActivityController<Activity> screen = host.start(new Intent(host.app, OnBoardingActivity.class));
        Activity onBoarding = screen.get();
        ViewPager pager = onBoarding.findViewById(R.id.view_pager_on_boarding);
        assertEquals(2, pager.getAdapter().getCount());
        onBoarding.findViewById(R.id.page_button).performClick();
        assertEquals(PermissionUtil.REQUIRED_PERMISSIONS, shadowOf(onBoarding).getLastRequestedPermission().requestedPermissions);
        // refused: asked again on return
        onBoarding.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, PermissionUtil.REQUIRED_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Object refused = shadowOf(onBoarding).getLastRequestedPermission();
        screen.pause().resume();
        host.runUntil(() -> shadowOf(onBoarding).getLastRequestedPermission() != refused);

        shadowOf(host.app).grantPermissions(PermissionUtil.REQUIRED_PERMISSIONS);
        onBoarding.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, PermissionUtil.REQUIRED_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        screen.pause().resume();
        File backups = new File(Uri.parse(AstroPreferences.backupAppsUri).getPath());
        host.runUntil(() -> tagged(onBoarding, "UapPermission") != null && backups.isDirectory());
        ((UsagePermissionDialog) tagged(onBoarding, "UapPermission")).getDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", StartHost.started(onBoarding).getAction());
        host.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(OnBoardingActivity.class.getName(), StartHost.started(onBoarding).getComponent().getClassName());
        screen.pause().resume();
        host.runUntil(() -> pager.getCurrentItem() == 1);
        tagged(onBoarding, "android:switcher:" + pager.getId() + ":1").getView().findViewById(R.id.page_button).performClick();
        Intent main;
        while ((main = StartHost.started(onBoarding)) != null && main.getComponent().getClassName().equals(OnBoardingActivity.class.getName())) {
            // the usage-access listener's return to on-boarding
        }
        assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
        assertTrue(firstStart.getBoolean("preference.on.boarding.complete", false));
        assertEquals(2, PreferenceUtils.getLaunchMode(host.app));
    }

    @Test
    public void mainScreenTakesTheSavedIntentAndTheGateReturnsItsResult() {
        host.bindEngine();
        ActivityController<MainActivity2> screen = host.start(new Intent(host.app, MainActivity2.class));
        MainActivity2 main = screen.get();
        assertNotNull(main.getSupportActionBar());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(main.findViewById(R.id.fragment_container));

        // a launch aimed at the running main screen is kept for it
        firstStart.edit().putBoolean("preference.on.boarding.complete", true).putBoolean("preference.consent.given", true).commit();
        PreferenceUtils.persist(firstStart);
        Intent cancel = new Intent("com.weltaza.astrq.jobs.action.CANCELED", Uri.parse("job://7")).setClass(host.app, MainActivity2.class);
        Activity launcher = host.start(LauncherActivity.class, cancel).get();
        host.runUntil(launcher::isFinishing);
        assertNull(StartHost.started(launcher));
        shadowOf(host.app).clearStartedServices();
        screen.pause().resume();
        assertEquals("com.weltaza.astrq.jobs.Cancel", shadowOf(host.app).getNextStartedService().getAction());
        assertNull(firstStart.getString("preference.main.intent", null));

        host.withUsageAccessSettings();
        ActivityController<GatedUsageAccessPermissionActivity> gate = host.start(new Intent(host.app, GatedUsageAccessPermissionActivity.class));
        gate.get().findViewById(R.id.page_button).performClick();
        host.runUntil(() -> tagged(gate.get(), "UapPermission") != null);
        // back leaves without access
        gate.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate.get()).getResultCode());
        ActivityController<GatedUsageAccessPermissionActivity> again = host.start(new Intent(host.app, GatedUsageAccessPermissionActivity.class));
        host.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        again.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(again.get()).getResultCode());
        assertTrue(again.get().isFinishing());
    }
}
