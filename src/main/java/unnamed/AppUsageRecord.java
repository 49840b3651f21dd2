package unnamed;

import java.io.Serializable;

/**
 * The stored form of a usage snapshot; UntrackedUsageHelper maps its fields.
 */
public final class AppUsageRecord implements Serializable {
    InterfaceStatsMap endPeriod;
    InterfaceStatsMap startPeriod;
    boolean enabled;
    String packageName;
    String deviceId;
    String networkName;
    long timestamp;
    int count;
}
