package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.lorsatia.tbird.core.engine.persistentStore.entities.PermissionType;

/**
 * Permission checks for the engine: 1 means granted.
 */
public final class PermissionUtils {
    public static int getPermissionStatus(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    /**
     * One bit per PermissionType, by ordinal, set when its app op is allowed for this app.
     */
    public static long getPermissionMask(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        long mask = 0;
        for (PermissionType type : PermissionType.values()) {
            if (appOps.checkOpNoThrow(type.permission, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                mask |= 1L << type.ordinal();
            }
        }
        return mask;
    }
}
