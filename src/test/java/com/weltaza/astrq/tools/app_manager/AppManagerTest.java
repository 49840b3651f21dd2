package com.weltaza.astrq.tools.app_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.common.io.Files;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.activities.GatedUsageAccessPermissionActivity;
import com.weltaza.astrq.jobs.JobServiceDriver;
import com.weltaza.astrq.preference.AstroPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import unnamed.JobProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();

    private void install(String name) throws Exception {
        File apk = new File(app.getFilesDir(), name + ".apk");
        // the build's own resource package: an APK the package manager can read
        Properties build = new Properties();
        build.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        Files.copy(new File(build.getProperty("android_resource_apk")), apk);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = name;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = name;
        pkg.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(pkg);
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void listsBacksUpUninstallsReloadsAndOffersUsageAccess() throws Exception {
        install("com.example.one");
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Usage";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        jobs.service();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppManagerFragment apps = new AppManagerFragment();
        activity.navigateTo(apps);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = apps.getView().findViewById(R.id.grid_view);
        jobs.runUntil(() -> list.getAdapter().getItemCount() > 0);
        int count = list.getAdapter().getItemCount();

        // Without usage access the banner offers it and opens its screen.
        View banner = apps.getView().findViewById(R.id.rl_info_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(app.getString(R.string.discover_unused), ((TextView) apps.getView().findViewById(R.id.tv_title)).getText().toString());
        banner.performClick();
        assertEquals(GatedUsageAccessPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A selected app is backed up into the backup folder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        row(list, "com.example.one").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        apps.onActionItemClicked(null, apps.findMenuItem(R.id.select_menu_backup));
        File backup = new File(Uri.parse(AstroPreferences.backupAppsUri).getPath(), "com.example.one.apk");
        jobs.runUntil(backup::exists);

        // Uninstall hands the still selected package to the system uninstaller.
        apps.onActionItemClicked(null, apps.findMenuItem(R.id.select_menu_delete));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        InstallUninstallAPKActivity uninstaller = Robolectric.buildActivity(InstallUninstallAPKActivity.class, uninstall).create().get();
        Intent delete = shadowOf(uninstaller).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.one"), delete.getData());

        // A system package broadcast reloads the list.
        install("com.example.two");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.two")));
        jobs.runUntil(() -> list.getAdapter().getItemCount() == count + 1);
        assertTrue(((TextView) apps.getView().findViewById(R.id.item_count)).getText().length() > 0);
    }

    @Test
    public void countUnusedMarkGridAndBackupFollowTheList() throws Exception {
        install("com.example.one");
        jobs.service();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppManagerFragment apps = new AppManagerFragment();
        activity.navigateTo(apps);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = apps.getView().findViewById(R.id.grid_view);
        jobs.runUntil(() -> list.getAdapter().getItemCount() > 0);
        int count = list.getAdapter().getItemCount();
        assertEquals(app.getResources().getQuantityString(R.plurals.items_quantity, count, count),
                ((TextView) apps.getView().findViewById(R.id.item_count)).getText().toString());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // With usage access, an app unused for two weeks is marked; a grid cell shows the name only.
        assertEquals(View.VISIBLE, row(list, "com.example.one").findViewById(R.id.unused).getVisibility());
        apps.getView().findViewById(R.id.view_options).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(View.GONE, row(list, "com.example.one").findViewById(R.id.size).getVisibility());

        // A backup shows its progress, and the backed-up tab lists it when it is done.
        row(list, "com.example.one").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        apps.onActionItemClicked(null, apps.findMenuItem(R.id.select_menu_backup));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("JobProgress") instanceof JobProgressDialog);
        apps.getView().findViewById(R.id.tab_2).performClick();
        jobs.runUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void installHandsABackedUpApkToTheInstallerThroughTheFileProvider() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(InstallUninstallAPKActivity.PACKAGE_LIST_KEY,
                new ArrayList<>(Arrays.asList(Uri.fromFile(new File(app.getFilesDir(), "a.apk")).toString())));
        bundle.putInt(InstallUninstallAPKActivity.ACTION_ID_KEY, InstallUninstallAPKActivity.INSTALL);
        Intent intent = new Intent(app, InstallUninstallAPKActivity.class).putExtra(InstallUninstallAPKActivity.EXTRA, bundle);
        Intent view = shadowOf(Robolectric.buildActivity(InstallUninstallAPKActivity.class, intent).create().get()).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }
}
