package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Engine component that reads the store and, once started, takes its baseline snapshot (1337)
 * and then chooses its usage provider (2006).
 */
public abstract class UsageEngineBase extends ThreadedEngineComponent {
    protected final Collection<Listener<?>> queue = new ArrayList<>();

    @Override
    public synchronized void startWithParent(ServiceHost host) throws EngineException {
        super.startWithParent(host);
        sendEmptyMessage(1337);
        sendEmptyMessage(2006);
    }

    protected final UsageStore getSettings() {
        return getUsageStore();
    }

    protected final UsageStore getDataStore() {
        return getUsageStore();
    }
}
