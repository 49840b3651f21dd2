package com.weltaza.astrq.tools.app_manager;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.jobs.UriJobArgs;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the installed (non-system) apps with their size and last use, and the APKs backed up in
 * the backup folder.
 */
public class AppManagerData extends Job<AppManagerData.AppManagerResult> {
    private Uri backupDir;

    public static JobArgs fetch(Uri backupDir) {
        return new UriJobArgs(new JobClass(AppManagerData.class), true, backupDir);
    }

    @Override
    public void setJobArgs(JobArgs args) {
        backupDir = ((UriJobArgs) args).uri;
    }

    @Override
    protected AppManagerResult runJob() {
        PackageManager pm = context.getPackageManager();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> usage = usm.queryAndAggregateUsageStats(0, System.currentTimeMillis());
        AppManagerResult result = new AppManagerResult();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && app.sourceDir != null) {
                UsageStats stats = usage.get(app.packageName);
                result.installedApps.add(new AppInfo(app.packageName, new File(app.sourceDir).length(),
                        stats == null ? 0 : stats.getLastTimeUsed(), Uri.fromFile(new File(app.sourceDir)).toString(), true));
            }
        }
        File[] apks = backupDir.getPath() == null ? null : new File(backupDir.getPath()).listFiles();
        for (File apk : apks == null ? new File[0] : apks) {
            PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
            if (info != null) {
                result.backupApps.add(new AppInfo(info.packageName, apk.length(), 0, Uri.fromFile(apk).toString(), false));
                for (AppInfo app : result.installedApps) {
                    try {
                        if (app.getPackageName().equals(info.packageName)
                                && pm.getPackageInfo(info.packageName, 0).versionCode < info.versionCode) {
                            app.setErrors(true);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // not installed after all
                    }
                }
            }
        }
        return result;
    }

    public static class AppManagerResult implements JobResult {
        private final ArrayList<AppInfo> installedApps = new ArrayList<>();
        private final ArrayList<AppInfo> backupApps = new ArrayList<>();

        public ArrayList<AppInfo> getInstalledApps() {
            return installedApps;
        }

        public ArrayList<AppInfo> getBackupApps() {
            return backupApps;
        }
    }
}
