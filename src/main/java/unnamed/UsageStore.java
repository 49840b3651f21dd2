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
 * Extends DatabaseSession, so an implementation can be handed to UsageTableTrimmer.trimTables2 and
 * DbTrimHelper.performAsyncTrim2.
 */
public interface UsageStore extends DatabaseSession {

    AppInstallationEvent findBinding(long id, App app);

    /**
     * The list methods that take a MonitorStatus declare EngineException. The save and delete
     * methods report the outcome as a boolean instead.
     */
    List<AppVersion> listAppVersionsInRange(long startTime, long endTime, MonitorStatus status) throws EngineException;

    List<Usage> listEntriesInRange(long startTime, long endTime, List<PlanConfig> filterCount, UsageCategory category, MonitorStatus status) throws EngineException;

    List<AppInstallationEvent> listBindings(long id, MonitorStatus status) throws EngineException;

    List<App> listEntities(MonitorStatus status) throws EngineException;

    /**
     * Paired with removeListener. Both take an EngineServices.
     */
    void addListener(EngineServices service);

    boolean saveAppVersion(AppVersion version);

    boolean saveEntity(App app);

    boolean saveBinding(AppInstallationEvent event);

    boolean saveHost(MobileSubscriber subscriber);

    boolean saveHostForced(MobileSubscriber subscriber, boolean value);

    boolean saveReporterCheckIn(ReporterCheckIn checkIn);

    boolean saveScreenSession(ScreenSession stat);

    boolean saveUsageStat(UsageStat stat);

    boolean saveWifiNetwork(WifiNetwork wifiNetwork);

    boolean existsByKey(String key);

    WifiNetwork findWifiNetworkByName(String name);

    boolean deleteByName(String name);

    AppVersion findAppVersion(String packageName);

    MobileSubscriber findMobileSubscriber(String hostname);

    int countByName(String name);

    long getIdByName(String name);

    boolean isNamed(String name);

    boolean isRegistered(String name);

    boolean deleteBinding(AppInstallationEvent event);

    List<App> listApps(MonitorStatus status) throws EngineException;

    void removeListener(EngineServices service);

    List<PlanConfig> listPlanConfigsBySubscriber(MobileSubscriber subscriber);

    List<Usage> listUsagesInRange(long startTime, long endTime, MonitorStatus status) throws EngineException;

    boolean deleteScreenSession(ScreenSession stat);

    boolean deleteUsage(Usage usage);

    boolean deleteWifiNetwork(WifiNetwork wifiNetwork);

    boolean saveMobileNetwork(MobileNetwork mobileNetwork);

    List<Usage> listUsagesForPeriod(long startTime, long endTime, MonitorStatus status) throws EngineException;

    boolean saveUsage(Usage usage);

    boolean deleteMobileNetwork(MobileNetwork mobileNetwork);

    List<WifiNetwork> listWifiNetworks(long startTime, long endTime, MonitorStatus status) throws EngineException;

    List<UsageStat> listUsageStats(long startTime, long endTime, MonitorStatus status) throws EngineException;

    List<AppInstallationEvent> listBindingsInRange(long startTime, long endTime);

    MobileNetwork findMobileNetwork(String name, String number);

    PersistentContext findPersistentContext(String key, String phone);

    String getStringValue(String key, String defaultValue);

    void flush();

    WifiNetwork findWifiNetwork(String key, String defaultValue);

    String getCurrentKey();

    List<AppVersion> listAllAppVersions();

    List<AppVersion> listInstalledAppVersions();

    List<MobileSubscriber> listMobileSubscribers();

    List<PlanConfig> listPlanConfigs();

    List<ReporterCheckIn> listReporterCheckIns();

    List<ReporterCheckIn> listAllReporterCheckIns();

    List<ScreenSession> listScreenSessionsForId(long id);

    List<AppInstallationEvent> listBindingsForId(long id);
}
