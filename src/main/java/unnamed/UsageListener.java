package unnamed;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;

import java.util.List;

/**
 * Task that receives usage stats and events, plus a stop callback.
 */
public abstract class UsageListener extends ReportEngineTask {
    public abstract void onStop();

    public abstract void onUsageStats(List<UsageStats> aStatsList);
    public abstract void onUsageEvents(List<UsageEvents.Event> aEventList);
}
