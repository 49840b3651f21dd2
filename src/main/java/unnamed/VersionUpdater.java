package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

import java.util.Locale;
import java.util.Map;

final class VersionUpdater
{
    /**
     * A null version is ignored. The cached entry's app is preferred over the oldApps lookup by
     * packageName.
     */
    synchronized final void storeVersion(final UsageStore ds, AppVersion version,
            final Map<String, App> oldApps)
    {
        if (null == version) { return; }

        final Map<String, AppVersion> versions = PackageMonitor.getInstance().getVersionCache();

        final String key = version.cacheKey();
        App app = version.app;
        int uid = app.uid;

        AppVersion cached = versions.get(key);

        App oldApp = null;
        if (null == cached) {
            oldApp = oldApps.get(app.packageName);
        }
        else {
            oldApp = cached.app;
        }

        if (null != oldApp) {
            // A changed uid is copied onto the old app and saved before the version is linked to
            // it.
            if (uid != oldApp.uid) {
                oldApp.uid = uid;
                ds.updateApp(oldApp);
            }
            version.setApp(oldApp);
        }

        AppVersion persisted = cached;
        if (null == cached) {
            ds.createAppVersion(version);
            persisted = version;
        }

        // Records whose id, or whose app's id, is not positive are logged and kept out of every
        // map.
        if (persisted.id > 0 && null != persisted.app && persisted.app.id > 0) {
            if (null == cached) {
                versions.put(key, persisted);
            }
            if (Locale.getDefault().toString().equals(persisted.locale)) {
                AppVersion existing = (AppVersion) PackageMonitor.getInstance().getVersionsByUid().get(app.uid);
                PackageMonitor.getInstance().getVersionsByPackage().put(app.packageName, persisted);
                // The uid map is replaced only when empty for that uid or when the existing packageName
                // sorts before the new one.
                if (null == existing || existing.app.packageName.compareTo(persisted.app.packageName) < 0) {
                    if (null != existing) {
                        Logger2.info("InstalledPackageHelper", "I have an app bundle!");
                    }
                    PackageMonitor.getInstance().getVersionsByUid().put(app.uid, persisted);
                }
            }
        }
        else {
            Logger2.warn("InstalledPackageHelper", Logger2.format(
                    "Invalid persisted app version record: id = %d, app id = %s",
                    persisted.id,
                    null == persisted.app ? "null" : Logger2.format("%d", persisted.app.id)
                    ));
        }
    }
}
