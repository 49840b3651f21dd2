package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * Installed-package tracker: the stored app versions by cache key, and the current ones by uid
 * and by package name.
 */
public final class PackageMonitor {
    private static PackageMonitor instance;
    private final Map<String, AppVersion> versionCache = new HashMap<>();
    private final Map<Integer, AppVersion> versionsByUid = new HashMap<>();
    private final Map<String, AppVersion> versionsByPackage = new HashMap<>();

    public static synchronized PackageMonitor getInstance() {
        if (instance == null) {
            instance = new PackageMonitor();
        }
        return instance;
    }

    public Map<String, AppVersion> getVersionCache() {
        return versionCache;
    }

    public Map<Integer, AppVersion> getVersionsByUid() {
        return versionsByUid;
    }

    public Map<String, AppVersion> getVersionsByPackage() {
        return versionsByPackage;
    }
}
