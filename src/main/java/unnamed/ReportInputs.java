package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;

/**
 * Session 0 of the engine: the screen state (0 unknown, 1 on, 2 off) and its sessions.
 */
public interface ReportInputs extends ListenerMonitor {
    int getEntryCount();

    ScreenSession getStartRecord();

    ScreenSession getEndRecord();
}
