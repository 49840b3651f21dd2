/*
 * Static helpers that copy a file through NIO channels, read the running app's own package
 * metadata (data directory, first install time, whether it was ever updated), build an OS label
 * and left-pad short strings to three characters. The methods share no state; copyFile relies on
 * closeQuietly for cleanup. Failures are logged through Log2 and turned into fallback values such
 * as false, null or the current time instead of being thrown.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public final class AppInfoUtil {
    /**
     * Returns true only when the copy finishes without an Exception; any Exception, a missing
     * source included, yields false. Both streams are closed in finally on every path, and
     * FileOutputStream truncates an existing target before writing.
     */
    public static boolean copyFile(File source, File target) {
        Log2.i("Util", Log2.a("--> copyFile([%s] -> [%s])", source, target));
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            FileChannel channel = in.getChannel();
            if (!target.exists()) {
                target.createNewFile();
            }
            out = new FileOutputStream(target);
            FileChannel channel2 = out.getChannel();
            // A single transferFrom call writes at target position 0, asking for the source
            // channel's full size as the byte count.
            channel2.transferFrom(channel, 0, channel.size());
            // Closing a channel also closes its stream; the closeQuietly calls in finally then
            // cover the paths where these lines were skipped.
            if (channel != null) {
                channel.close();
            }
            if (channel2 != null) {
                channel2.close();
            }
        } catch (Exception e) {
            Log2.i("Util", Log2.a("<-- copyFile(%s)", "false"));
            return false;
        } catch (Throwable e) {
            Log2.i("Util", Log2.a("<-- copyFile(%s)", "true"));
            throw e;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        Log2.i("Util", Log2.a("<-- copyFile(%s)", "true"));
        return true;
    }

    /**
     * Null is ignored and an IOException from close is swallowed, so a failed close cannot change
     * copyFile's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String getDataDir(Context context) {
        try {
            // Returns null when the package manager cannot find the app's own package name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log2.k("Util", Log2.a("Error [%s]", e.getMessage()));
            return null;
        }
    }

    /**
     * Falls back to the current wall-clock time in epoch milliseconds when package info is
     * unavailable or reports a first install time of 0.
     */
    public static long getInstallTime(Context context) {
        PackageInfo packageInfo;
        String packageName = context.getPackageName();
        Log2.i("Util", "The package name: " + packageName);
        long firstInstallTime;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log2.k("Util", e.getMessage());
            packageInfo = null;
        }
        if (packageInfo != null) {
            firstInstallTime = packageInfo.firstInstallTime;
        } else {
            firstInstallTime = 0;
        }
        if(firstInstallTime == 0) {
            firstInstallTime = new Date().getTime();
        }

        return firstInstallTime;
    }

    public static boolean isNeverUpdated(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            Log2.e("Util", "PackageManager - NameNotFound Exception");
        }
        // A missing package counts as never updated; otherwise the result is true when the last
        // update time is not later than the first install time.
        return packageInfo == null || packageInfo.firstInstallTime >= packageInfo.lastUpdateTime;
    }

    public static String getOsVersion() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Android OS ");
        stringBuilder.append(Build.VERSION.RELEASE);
        return stringBuilder.toString();
    }

    /**
     * Returns "-1" for null, empty or longer-than-three input; the characters are not checked to
     * be digits.
     */
    public static String padTo3Digits(String str) {
        if (str == null || str.isEmpty() || str.length() > 3) {
            return "-1";
        }
        // After "000" is prepended, dropping str.length() leading characters leaves exactly three:
        // "7" becomes "0007" then "007", and "42" becomes "00042" then "042".
        return Strings2.format("%s%s", "000", str).substring(str.length());
    }
}
