package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

/**
 * Session 2 of the engine: the current app version of each uid.
 */
public interface AppVersionProvider extends ListenerMonitor {
    AppVersion getAppVersionById(int uid);
}
