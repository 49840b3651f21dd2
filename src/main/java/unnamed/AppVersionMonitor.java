package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Session 2 of the engine: stores the installed packages, and the pseudo apps of ServiceRegistry,
 * as app and app_version rows at start, and answers the current version of each uid.
 */
public final class AppVersionMonitor extends BaseMonitor implements AppVersionProvider {
    private static AppVersionMonitor instance;

    private final VersionUpdater versionUpdater = new VersionUpdater();

    public static synchronized AppVersionMonitor getInstance() {
        if (instance == null) {
            instance = new AppVersionMonitor();
        }
        return instance;
    }

    @Override
    public synchronized void startWithParent(ServiceHost host) throws EngineException {
        super.startWithParent(host);
        UsageStore store = host.getUsageStore();
        // The maps mirror the store just opened. Versions stored by an earlier run are known by
        // their cache key and are not stored again.
        Map<String, AppVersion> versionCache = PackageMonitor.getInstance().getVersionCache();
        versionCache.clear();
        PackageMonitor.getInstance().getVersionsByUid().clear();
        PackageMonitor.getInstance().getVersionsByPackage().clear();
        for (AppVersion version : store.fetchAllDistinctAppVersions()) {
            versionCache.put(version.cacheKey(), version);
        }
        Map<String, App> oldApps = new HashMap<>();
        for (App app : store.fetchAllApps(this)) {
            oldApps.put(app.packageName, app);
        }
        PackageManager pm = getContext().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            versionUpdater.storeVersion(store, newVersion(info.packageName, info.versionName,
                    info.applicationInfo.uid, pm.getInstallerPackageName(info.packageName)), oldApps);
        }
        for (ServiceRegistry.ServiceDescriptor service : ServiceRegistry.ServiceDescriptor.values()) {
            versionUpdater.storeVersion(store, newVersion(service.name(), "1", service.serviceId, null), oldApps);
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();
        synchronized (AppVersionMonitor.class) {
            instance = null;
        }
    }

    @Override
    public AppVersion getAppVersionById(int uid) {
        return PackageMonitor.getInstance().getVersionsByUid().get(uid);
    }

    private static AppVersion newVersion(String packageName, String versionName, int uid, String installer) {
        App app = new App();
        app.packageName = packageName;
        app.displayName = packageName;
        app.uid = uid;
        AppVersion version = new AppVersion();
        version.setApp(app);
        version.setVersionString(versionName == null ? "" : versionName);
        version.setLocale(Locale.getDefault().toString());
        version.onMessage(installer);
        return version;
    }
}
