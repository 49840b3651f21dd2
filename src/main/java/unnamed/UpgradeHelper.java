/*
 * Runs schema migrations from an old database version to a new one. performIncrementalUpdates
 * first checks whether the host package name matches migrationPatterns while the old version is
 * below currentDbVersion. If it does, PhoenixUpgrader converts the store and the start version
 * jumps to currentDbVersion. It then walks the SchemaVersion values in declaration order and runs
 * the step for each one whose versionNumber falls in the range from the start version up to, but
 * not including, newVersion.
 */
package unnamed;

import android.content.Context;

import java.util.regex.Pattern;

public final class UpgradeHelper {
    /**
     * The versionNumber of SchemaVersion.V6000; PhoenixUpgrader brings stores in matching packages
     * up to this version.
     */
    static final int currentDbVersion;
    /**
     * Regular expressions applied with find(), so a match anywhere in the package name counts.
     */
    private static final String[] migrationPatterns;
    private static volatile UpgradeHelper instance;

    private UpgradeHelper() {
    }

    /**
     * Creates the single instance lazily under the class lock. performIncrementalUpdates is static
     * and does not need this instance.
     */
    public static synchronized UpgradeHelper getInstance() {
        if (instance == null) {
            instance = new UpgradeHelper();
        }
        return instance;
    }

    static {
        currentDbVersion = SchemaVersion.V6000.versionNumber;
        migrationPatterns = new String[]{"com\\.metago\\.(.*?)astro", "com\\.mobidia.android\\.(.*?)mdm"};
    }

    public static void performIncrementalUpdates(Context context, SqlDatabase db, int oldVersion, int newVersion) {
        int finalVersion = oldVersion;
        Log2.i("UpgradeHelper", Log2.format("--> performIncrementalUpdates([%d], [%d])", oldVersion, newVersion));
        String packageName = context.getPackageName();
        boolean needsPhoenixUpgrade = false;
        // A null or empty package name, or an old version at or above currentDbVersion, skips the
        // pattern scan, and then no PhoenixUpgrader step runs.
        if (!(packageName == null || packageName.isEmpty() || finalVersion >= currentDbVersion)) {
            String[] patterns = migrationPatterns;
            int length = patterns.length;
            int i = 0;
            // Stops at the first pattern that matches; i only advances when a pattern does not
            // match.
            while (i < length) {
                if (!Pattern.compile(patterns[i]).matcher(packageName).find()) {
                    i++;
                } else {
                    needsPhoenixUpgrade = true;
                    break;
                }
            }
        }
        // Matching host packages are migrated first and then continue from the current version
        if (needsPhoenixUpgrade) {
            PhoenixUpgrader.upgrade(context, db);
            finalVersion = currentDbVersion;
        }


        for (SchemaVersion schemaVersion : SchemaVersion.values()) {
            // A step runs when start <= versionNumber < newVersion. A step numbered exactly the
            // start version runs; one numbered exactly newVersion does not. After a
            // PhoenixUpgrader pass, only steps numbered at or above V6000's versionNumber qualify.
            if (schemaVersion.versionNumber >= finalVersion && schemaVersion.versionNumber < newVersion) {
                switch (schemaVersion) {
                    case V580:
                        V580ToV590Upgrader.upgrade(db);
                        break;
                    case V590:
                        V590Upgrade.performUpdate(db);
                        break;
                    case V6000:
                        V6000Upgrade.performUpdate(db);
                        break;
                    case V78:
                        V78Upgrade.performUpdate(db);
                        break;
                    // Reached for an in-range SchemaVersion that has no upgrade step; the case is
                    // logged and the loop moves on to the next value.
                    default:
                        Log2.warn("UpgradeHelper", Log2.format("Old [%d], New [%d]: Unexpected performIncrementalUpdates", finalVersion, newVersion));
                        break;
                }
            }
        }
        Log2.i("UpgradeHelper", "<-- performIncrementalUpdates()");
    }
}
