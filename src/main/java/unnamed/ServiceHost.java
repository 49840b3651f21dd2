/*
 * Service-side contract that gives access to app and service contexts, the usage store,
 * configuration, engine settings, current plan and subscriber, and readiness state. It also
 * accepts state, progress and intents. It extends MonitorStatus, so a host can be passed wherever
 * the store's fetch methods expect a status.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lorsatia.tbird.core.EngineConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;

public interface ServiceHost extends MonitorStatus {
    PlanConfig findEntity(String name, boolean upsert);

    void setState(byte state);

    void setProgress(int version);

    ListenerMonitor getSession(int index);

    void handleIntent(Intent intent);

    Context getAppContext();

    Context getServiceContext();

    boolean isReady();

    UsageReporter getConfig();

    /**
     * The returned store is also a DatabaseSession, so it can be handed straight to
     * DbTrimHelper.performAsyncTrim.
     */
    UsageStore getUsageStore();

    Bootstrapper getWorker();

    PlanConfig getCurrentEntity();

    MobileSubscriber getCurrentBinding();

    String getDeviceToken();

    int getRetryCount();

    long getLastTime();

    EngineConfig getEngine();

    boolean isEnabled();
}
