package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An analytics platform: user properties, and listeners told when the remote config sync ends.
 */
public abstract class AnalyticsBase {
    public interface Listener {
        void onVariableSyncCompleted(AnalyticsBase analytics);
    }

    protected boolean initialized;
    protected boolean remoteConfigSynced;
    protected Context context;
    final List<Listener> listeners = new CopyOnWriteArrayList<>();

    protected void initBase(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Called when a sync ended, whether or not it succeeded (see remoteConfigSynced). */
    protected void notifyRemoteConfigComplete() {
        for (Listener listener : listeners) {
            listener.onVariableSyncCompleted(this);
        }
    }

    public abstract void setUserProperty(String property, String value);

    public abstract Analytics.PlatformType getAnalyticsType();
}
