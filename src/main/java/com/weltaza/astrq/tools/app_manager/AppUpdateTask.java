package com.weltaza.astrq.tools.app_manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.weltaza.astrq.ASTRO;

import java.util.ArrayList;

/**
 * Installs the backups of out-of-date apps; with none to install the listener gets an ErrorResult.
 */
public class AppUpdateTask {
    private final JobResultListener listener;
    private ArrayList<AppInfo> apps;

    public AppUpdateTask(FragmentManager fragmentManager, JobResultListener listener, String label) {
        this.listener = listener;
    }

    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
    }

    public void start() {
        if (apps.isEmpty()) {
            listener.onJobResult(new AppListUtils.ErrorResult());
            return;
        }
        ArrayList<String> apkPaths = new ArrayList<>();
        for (AppInfo app : apps) {
            apkPaths.add(app.getApkPath());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(InstallUninstallAPKActivity.PACKAGE_LIST_KEY, apkPaths);
        bundle.putInt(InstallUninstallAPKActivity.ACTION_ID_KEY, InstallUninstallAPKActivity.INSTALL);
        Intent intent = new Intent(ASTRO.getInstance(), InstallUninstallAPKActivity.class);
        intent.putExtra(InstallUninstallAPKActivity.EXTRA, bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ASTRO.getInstance().startActivity(intent);
    }
}
