/*
 * Mutable holder for one usage snapshot: wifi and air interface maps, time and zone offset,
 * roaming flag, and the mobile network and subscriber entities. UntrackedUsageHelper persists and
 * restores only the public fields, so the package-private ones keep their default values in a
 * restored snapshot.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.util.Date;

public final class UsageSnapshot {

    /**
     * Both maps are written into the stored record, so they and their entries must stay
     * Serializable.
     */
    public InterfaceStatsMap wifiStats;
    public InterfaceStatsMap airStats;

    public Date timestamp;
    public int timeZoneOffset;

    public boolean isRoaming;

    String label;
    String groupKey;

    int version;

    boolean primaryFlag;
    boolean secondaryFlag;

    public MobileNetwork mobileNetwork;
    public MobileSubscriber mobileSubscriber;

    WifiNetwork appStats;
    NetworkType deviceStats;
    PlanConfig roamingStats;
    ScreenSession usageStats;
}
