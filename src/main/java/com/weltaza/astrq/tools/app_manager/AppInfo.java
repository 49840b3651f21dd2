package com.weltaza.astrq.tools.app_manager;

import java.io.Serializable;

/**
 * An installed app or a backed-up APK; apps sort by last use, the longest unused first.
 */
public class AppInfo implements Serializable, Comparable<AppInfo> {
    private final String packageName;
    private final long size;
    private final long lastUsed;
    private final String apkPath;
    private final boolean installed;
    private boolean unused;
    private boolean errors;

    public AppInfo(String packageName, long size, long lastUsed, String apkPath, boolean installed) {
        this.packageName = packageName;
        this.size = size;
        this.lastUsed = lastUsed;
        this.apkPath = apkPath;
        this.installed = installed;
    }

    /** The APK as a file uri. */
    public String getApkPath() {
        return apkPath;
    }

    public boolean isInstalled() {
        return installed;
    }

    /** True for an installed app older than its backup. */
    public boolean hasErrors() {
        return errors;
    }

    void setErrors(boolean errors) {
        this.errors = errors;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    /** One of the unused apps UnusedAppsTracker moved to the front. */
    public boolean isUnused() {
        return unused;
    }

    public void setUnused(boolean unused) {
        this.unused = unused;
    }

    public String getIconUri() {
        return "package:" + packageName;
    }

    @Override
    public int compareTo(AppInfo other) {
        return Long.compare(lastUsed, other.lastUsed);
    }
}
