package unnamed;

import android.content.Context;

/**
 * The report scheduler and sender a ServiceHost hands out through getConfig(): the context that
 * reports are written in, the device values they carry, and (as a MonitorStatus) whether the
 * engine is being cancelled.
 */
public interface UsageReporter extends MonitorStatus {
    Context getContext();

    String getParam(String key);
}
