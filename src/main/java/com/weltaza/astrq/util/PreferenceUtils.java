package com.weltaza.astrq.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.weltaza.astrq.ASTRO;

/**
 * The start-up preferences ("firststart", where the launcher reads them) and the launch mode: 0 for
 * the first launch, 1 for the first launch after an update, 2 once persist has recorded this
 * version.
 */
public final class PreferenceUtils {
    private static final String VERSION_KEY = "preference.version.code";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
    }

    public static int getLaunchMode(Context context) {
        int lastVersion = getPreferences(context).getInt(VERSION_KEY, -1);
        return lastVersion < 0 ? 0 : lastVersion < getVersionCode(context) ? 1 : 2;
    }

    public static void persist(SharedPreferences preferences) {
        preferences.edit().putInt(VERSION_KEY, getVersionCode(ASTRO.getInstance())).apply();
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private PreferenceUtils() {
    }
}
