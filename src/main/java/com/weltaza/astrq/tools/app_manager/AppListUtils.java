package com.weltaza.astrq.tools.app_manager;

import com.weltaza.astrq.jobs.JobResult;

import java.util.ArrayList;

/**
 * Pairs installed apps with their backups.
 */
public final class AppListUtils {
    /** Told to a listener when a job could not do its work; the list is reloaded. */
    public static class ErrorResult implements JobResult {
    }

    /** The backups of the given installed apps. */
    public static ArrayList<AppInfo> merge(ArrayList<AppInfo> installed, ArrayList<AppInfo> backups) {
        ArrayList<AppInfo> merged = new ArrayList<>();
        for (AppInfo backup : backups) {
            for (AppInfo app : installed) {
                if (app.getPackageName().equals(backup.getPackageName())) {
                    merged.add(backup);
                }
            }
        }
        return merged;
    }

    private AppListUtils() {
    }
}
