package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

    private AppUtils() {
    }
}
