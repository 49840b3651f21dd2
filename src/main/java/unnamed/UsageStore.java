/*
 * Persistence contract for the usage engine's entities: apps and versions, installation events,
 * usage and usage stats, screen sessions, Wi-Fi and mobile networks, subscribers, plans, reporter
 * check-ins and persistent context values. Callers fetch lists by time range or key, create and
 * update single entities, and read typed settings by name. Because it extends DatabaseSession, the
 * same object is accepted by the trimming code.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PersistentContext;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageCategory;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageStat;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.util.List;

/**
 * Extends DatabaseSession, so an implementation can be handed to UsageTableTrimmer.trimTables and
 * DbTrimHelper.performAsyncTrim.
 */
public interface UsageStore extends DatabaseSession {

    /**
     * Takes both an id and an App, unlike the other installation-event finders that take only an
     * id or a time range.
     */
    AppInstallationEvent fetchInstallationEventBefore(long id, App app);

    /**
     * The list methods that take a MonitorStatus declare EngineException. The create, update and delete
     * methods report the outcome as a boolean instead.
     */
    List<AppVersion> fetchAllAppVersions(long startTime, long endTime, MonitorStatus status) throws EngineException;

    /**
     * Besides the time range and status, it takes a list of plans and a usage category as filters.
     */
    List<Usage> fetchRawUsage(long startTime, long endTime, List<PlanConfig> filterCount, UsageCategory category, MonitorStatus status) throws EngineException;

    List<AppInstallationEvent> fetchFirstAppInstallationEventsForAllAppsPriorToDateOfTypeInstall(long id, MonitorStatus status) throws EngineException;

    List<App> fetchAllApps(MonitorStatus status) throws EngineException;

    /**
     * Paired with removeListener. Both take a DataObserver.
     */
    void addListener(DataObserver service);

    /**
     * Each create and update method in this interface takes one entity and returns a boolean
     * rather than the stored entity.
     */
    boolean createAppVersion(AppVersion version);

    boolean updateApp(App app);

    boolean createAppInstallationEvent(AppInstallationEvent event);

    boolean updateMobileSubscriber(MobileSubscriber subscriber);

    /**
     * The only create method that takes an extra boolean argument beyond the entity.
     */
    boolean createMobileSubscriber(MobileSubscriber subscriber, boolean value);

    boolean updateReporterCheckIn(ReporterCheckIn checkIn);

    boolean createScreenSession(ScreenSession stat);

    boolean createUsageStat(UsageStat stat);

    boolean createWifiNetwork(WifiNetwork wifiNetwork);

    /**
     * Differs from createReporterCheckIn only in its name, which conditions creation on the key
     * not already existing.
     */
    boolean createReporterCheckInIfNotExist(String key);

    WifiNetwork fetchWifiNetworkBySsid(String name);

    /**
     * getBooleanValue, getIntValue and getLongValue read a value by name without a default;
     * getStringValue is the only typed getter that takes a default value.
     */
    boolean getBooleanValue(String name);

    AppVersion fetchLatestAppVersionForPackageName(String packageName);

    MobileSubscriber fetchMobileSubscriber(String hostname);

    int getIntValue(String name);

    long getLongValue(String name);

    boolean createReporterCheckIn(String name);

    boolean createMetaStateReporterCheckIn(String name);

    boolean deleteAppInstallationEvent(AppInstallationEvent event);

    List<App> fetchAllReportableAppsSortedByPackageName(MonitorStatus status) throws EngineException;

    void removeListener(DataObserver service);

    List<PlanConfig> fetchPlansForMobileSubscriber(MobileSubscriber subscriber);

    List<Usage> fetchDataUsageForReporting(long startTime, long endTime, MonitorStatus status) throws EngineException;

    boolean updateScreenSession(ScreenSession stat);

    boolean updateUsage(Usage usage);

    boolean updateWifiNetwork(WifiNetwork wifiNetwork);

    boolean createMobileNetwork(MobileNetwork mobileNetwork);

    List<Usage> fetchAppDaysRunningForReporting(long startTime, long endTime, MonitorStatus status) throws EngineException;

    boolean createUsage(Usage usage);

    boolean updateMobileNetwork(MobileNetwork mobileNetwork);

    List<WifiNetwork> fetchAllWifiNetworksForReporting(long startTime, long endTime, MonitorStatus status) throws EngineException;

    List<UsageStat> fetchUsageStatForReporting(long startTime, long endTime, MonitorStatus status) throws EngineException;

    /**
     * Takes a time range like the reporting queries but neither a MonitorStatus nor a declared
     * EngineException.
     */
    List<AppInstallationEvent> fetchAppInstallationEvents(long startTime, long endTime);

    MobileNetwork fetchMobileNetworkByMccMnc(String name, String number);

    /**
     * Returns the PersistentContext entity, unlike the boolean-returning update methods.
     */
    PersistentContext updatePersistentContext(String key, String phone);

    String getStringValue(String key, String defaultValue);

    void flush();

    WifiNetwork fetchWifiNetworkByBssidAndSsid(String key, String defaultValue);

    String fetchLastStatsCheckIn();

    List<AppVersion> fetchAllDistinctAppVersions();

    List<AppVersion> fetchLatestVersionsForAllApps();

    List<MobileSubscriber> fetchAllMobileSubscribers();

    List<PlanConfig> fetchAllPlans();

    /**
     * Pending and sending check-ins have separate fetch methods with no arguments.
     */
    List<ReporterCheckIn> fetchPendingCheckIns();

    List<ReporterCheckIn> fetchSendingCheckIns();

    List<ScreenSession> fetchScreenSessionsOnOrAfter(long id);

    List<AppInstallationEvent> fetchLastAppInstallationEventsForAllAppsPriorToDate(long id);
}
