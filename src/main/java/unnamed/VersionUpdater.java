package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

import java.util.Locale;
import java.util.Map;

final class VersionUpdater
{
    /**
     * A null version is ignored. The cached entry's app is preferred over the oldApps lookup by
     * afU.
     */
    synchronized final void storeVersion(final UsageStore ds, AppVersion version,
            final Map<String, com.lorsatia.tbird.core.engine.persistentStore.entities.a> oldApps)
    {
        if (null == version) { return; }

        final Map<String, AppVersion> versions = PackageMonitor.getInstance().getVersionCache();

        final String key = version.ox();
        com.lorsatia.tbird.core.engine.persistentStore.entities.a app = version.akK;
        int uid = app.afe;

        AppVersion cached = versions.get(key);

        com.lorsatia.tbird.core.engine.persistentStore.entities.a oldApp = null;
        if (null == cached) {
            oldApp = oldApps.get(app.afU);
        }
        else {
            oldApp = cached.akK;
        }

        if (null != oldApp) {
            // A changed uid is copied onto the old app and saved before the version is linked to
            // it.
            if (uid != oldApp.afe) {
                oldApp.afe = uid;
                ds.saveEntity(oldApp);
            }
            version.b(oldApp);
        }

        AppVersion persisted = cached;
        if (null == cached) {
            ds.saveAppVersion(version);
            persisted = version;
        }

        // Records whose afC, or whose app's afC, is not positive are logged and kept out of every
        // map.
        if (persisted.afC > 0 && null != persisted.akK && persisted.akK.afC > 0) {
            if (null == cached) {
                versions.put(key, persisted);
            }
            if (Locale.getDefault().toString().equals(persisted.afD)) {
                AppVersion existing = (AppVersion) PackageMonitor.getInstance().getVersionsByUid().get(app.afe);
                PackageMonitor.getInstance().getVersionsByPackage().put(app.afU, persisted);
                // The uid map is replaced only when empty for that uid or when the existing afU
                // sorts before the new one.
                if (null == existing || existing.akK.afU.compareTo(persisted.akK.afU) < 0) {
                    if (null != existing) {
                        Logger2.info("InstalledPackageHelper", "I have an app bundle!");
                    }
                    PackageMonitor.getInstance().getVersionsByUid().put(app.afe, persisted);
                }
            }
        }
        else {
            Logger2.warn("InstalledPackageHelper", Logger2.format(
                    "Invalid persisted app version record: id = %d, app id = %s",
                    persisted.afC,
                    null == persisted.akK ? "null" : Logger2.format("%d", persisted.akK.afC)
                    ));
        }
    }
}
