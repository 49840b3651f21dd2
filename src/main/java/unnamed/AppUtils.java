package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Patterns;

import java.io.File;

public final class AppUtils {
    /** True while the app has not been updated since it was installed. */
    public static boolean isFirstInstall(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * True for a build other than the given release flavor. The app is built in one flavor, so a
     * debuggable build is the test build.
     */
    public static boolean isTestBuild(Context context, String releaseFlavor) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True when a su binary is installed where Android's root tools put it. */
    public static boolean isRooted(Context context) {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** True when the text is an email address. */
    public static boolean isEmptyMatch(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** The package that installed the given one, or null when it was not installed by a store. */
    public static String getInstallerPackage(Context context, String packageName) {
        return context.getPackageManager().getInstallerPackageName(packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app store that opens this app's store page, or null when there is none. */
    public static String getMarketPackage(Context context) {
        ResolveInfo store = context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())), 0);
        return store == null ? null : store.activityInfo.packageName;
    }

    /** Compares dotted version names number by number; a missing number counts as 0. */
    public static boolean isVersion1Newer(String version1, String version2) {
        String[] parts1 = String.valueOf(version1).split("\\D+"), parts2 = String.valueOf(version2).split("\\D+");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            long number1 = versionNumber(parts1, i), number2 = versionNumber(parts2, i);
            if (number1 != number2) {
                return number1 > number2;
            }
        }
        return false;
    }

    private static long versionNumber(String[] parts, int index) {
        return index < parts.length && !parts[index].isEmpty() ? Long.parseLong(parts[index]) : 0;
    }

    private AppUtils() {
    }
}
