package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Whether the app holds usage access (the GET_USAGE_STATS app-op).
 */
public final class UsageChecker {
    /** True while usage access is not granted. */
    public static boolean isUapDisabled(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) != AppOpsManager.MODE_ALLOWED;
    }

    private UsageChecker() {
    }
}
