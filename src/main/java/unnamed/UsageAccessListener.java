package unnamed;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;

/**
 * Watches the usage-access grant while the user is in the system settings, and brings the
 * activity back to the front once access is granted.
 */
public class UsageAccessListener implements AppOpsManager.OnOpChangedListener {
    private final String tag;
    private final Activity activity;
    private boolean listening;

    public UsageAccessListener(String tag, Activity activity) {
        this.tag = tag;
        this.activity = activity;
    }

    private AppOpsManager appOps() {
        return (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            appOps().startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, activity.getPackageName(), this);
        }
    }

    public void stopListening() {
        if (listening) {
            listening = false;
            appOps().stopWatchingMode(this);
        }
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        if (activity.getPackageName().equals(packageName) && !UsageChecker.isUapDisabled(activity)) {
            Logger.debug(tag, "Usage access granted, back to " + activity.getClass().getSimpleName());
            activity.startActivity(new Intent(activity, activity.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }
}
