package unnamed;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.lorsatia.tbird.core.EngineConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.weltaza.astrq.R;

import java.util.UUID;

/**
 * The engine host: opens mdm.db, starts the monitors (sessions 0-3, in the order the collector
 * reads them), the data-usage collector and the report scheduler, passes the broadcasts they
 * handle to them, and stops them all when the service is destroyed. The app binds it in-process.
 */
public final class EngineService extends Service implements ServiceHost {
    private static final String TAG = "EngineService";

    /**
     * Gives a bound client in the same process the service itself.
     */
    public final class LocalBinder extends Binder {
        public EngineService getService() {
            return EngineService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final EngineConfig config = new EngineConfig();
    private final ReportScheduler reporter = new ReportScheduler();
    private AppDatabaseHelper helper;
    private PersistentStoreManager store;
    private ListenerMonitor[] sessions;
    private volatile boolean stopping;
    private volatile byte state;
    private long startTime;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        config.reportingServer = getString(R.string.engine_report_server);
        config.reportingPort = getResources().getInteger(R.integer.engine_report_port);
        ApiConstants.secondaryServerUrl = getString(R.string.engine_wifi_probe_url);

        helper = new AppDatabaseHelper(getApplicationContext(), "mdm.db", SchemaVersion.latest());
        store = PersistentStoreManager.getInstance();
        store.daoProvider = helper;
        store.subscriberSource = this;
        if (store.getStringValue("guid", null) == null) {
            store.updatePersistentContext("guid", UUID.randomUUID().toString());
        }
        store.updatePersistentContext("engine_start_since_last_report_count", String.valueOf(store.getIntValue("engine_start_since_last_report_count") + 1));
        store.updatePersistentContext("engine_start_since_last_checkin_count", String.valueOf(store.getIntValue("engine_start_since_last_checkin_count") + 1));

        sessions = new ListenerMonitor[] {ScreenStateMonitor.getInstance(), NetworkContextMonitor.getInstance(),
                AppVersionMonitor.getInstance(), SystemTimeMonitor.getInstance()};
        try {
            for (ListenerMonitor session : sessions) {
                ((ThreadedEngineComponent) session).startWithParent(this);
            }
            DataUsageCollector.getInstance5().startWithParent(this);
            reporter.startWithParent(this);
        } catch (EngineException e) {
            Logger2.e(TAG, "Engine not started: " + e.getMessage());
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        filter.addAction("android.net.conn.TETHER_STATE_CHANGED");
        getApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopping = true;
        getApplicationContext().unregisterReceiver(receiver);
        reporter.shutdown();
        DataUsageCollector.getInstance5().shutdown();
        for (int i = sessions.length - 1; i >= 0; i--) {
            ((ThreadedEngineComponent) sessions[i]).shutdown();
        }
        PersistentStoreManager.stop();
        helper.close();
        super.onDestroy();
    }

    /**
     * Screen broadcasts go to session 0, time changes to session 3, the rest to session 1.
     */
    @Override
    public void handleIntent(Intent intent) {
        String action = IntentActionWhitelist.filterAction(intent.getAction());
        int session;
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
            case Intent.ACTION_SCREEN_OFF:
                session = 0;
                break;
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_DATE_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
                session = 3;
                break;
            default:
                session = 1;
                break;
        }
        sessions[session].getIntentHandler().handleIntent(intent);
    }

    /**
     * The current subscriber's plan of the given mode ("Wifi", "Mobile" or "Roaming") and
     * roaming state; the store adds the default plans a subscriber lacks.
     */
    @Override
    public PlanConfig findEntity(String name, boolean roaming) {
        MobileSubscriber subscriber = getCurrentBinding();
        if (subscriber != null) {
            for (PlanConfig plan : store.fetchPlansForMobileSubscriber(subscriber)) {
                if (name.equals(plan.planModeType) && plan.isRoaming == roaming) {
                    return plan;
                }
            }
        }
        return null;
    }

    @Override
    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public void setProgress(int version) {
    }

    @Override
    public ListenerMonitor getSession(int index) {
        return sessions[index];
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Context getServiceContext() {
        return this;
    }

    /**
     * True once the collector has taken its start snapshot (state 4).
     */
    @Override
    public boolean isReady() {
        return state == 4;
    }

    @Override
    public UsageReporter getConfig() {
        return reporter;
    }

    @Override
    public UsageStore getUsageStore() {
        return store;
    }

    @Override
    public Bootstrapper getWorker() {
        return null;
    }

    @Override
    public PlanConfig getCurrentEntity() {
        return null;
    }

    @Override
    public MobileSubscriber getCurrentBinding() {
        return ((AppStateView) sessions[1]).getStatus();
    }

    @Override
    public String getDeviceToken() {
        return store.getStringValue("guid", null);
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public long getLastTime() {
        return startTime;
    }

    @Override
    public EngineConfig getEngine() {
        return config;
    }

    /**
     * True while the engine only takes snapshots; SIM check-ins are made only when it is false.
     */
    @Override
    public boolean isEnabled() {
        return config.snapshotMode;
    }

    /**
     * True once the engine is stopping, which every component takes as cancel.
     */
    @Override
    public boolean isActive() {
        return stopping;
    }
}
