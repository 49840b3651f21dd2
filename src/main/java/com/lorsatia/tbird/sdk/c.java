package com.lorsatia.tbird.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;
import unnamed.EngineService;
import unnamed.Logger2;
import unnamed.PersistentStoreManager;
import unnamed.StatusRecord;

/**
 * The app's client of its usage engine: N(context) binds the app to the engine host in-process,
 * rT() gives the requests. The consent record is kept in the engine's persistent context under
 * app_consent, intel_consent and consent_confirmed; the consent code is the country code (MCC)
 * the engine last saw.
 */
public final class c {
    private static c instance;

    private final EngineClient client = new EngineClient();

    public static synchronized c rS() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /**
     * Binds once per application context, again while no engine has connected; the engine host
     * starts with the first binding.
     */
    public void N(Context context) {
        client.bind(context.getApplicationContext());
    }

    public EngineClient rT() {
        return client;
    }

    public static final class EngineClient implements ServiceConnection {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<a> listeners = new CopyOnWriteArrayList<>();
        private Context context;
        private EngineService engine;
        private boolean connectRequested;

        synchronized void bind(Context context) {
            if (this.context != context || engine == null) {
                this.context = context;
                engine = null;
                context.bindService(new Intent(context, EngineService.class), this, Context.BIND_AUTO_CREATE);
            }
        }

        /** Adds a listener. */
        public void a(a listener) {
            listeners.add(listener);
        }

        /** Removes a listener. */
        public void b(a listener) {
            listeners.remove(listener);
        }

        /**
         * Connect: answers true at once when bound, false when N was never called, otherwise once
         * the binding is made.
         */
        public synchronized void rN() {
            if (engine != null || context == null) {
                answerConnected(engine != null);
            } else {
                connectRequested = true;
            }
        }

        /** Requests the device guid. */
        public void rM() {
            final PersistentStoreManager store = store();
            if (store != null) {
                final String guid = store.getStringValue("guid", null);
                post(listener -> listener.onValueReceived("guid", guid));
            }
        }

        /** Requests all persistent-context values. */
        public void rO() {
            PersistentStoreManager store = store();
            if (store != null) {
                final Map<String, String> values = store.fetchAllPersistentContextValues();
                post(listener -> listener.onMapReceived(values));
            }
        }

        /** Requests the consent record. */
        public void rP() {
            PersistentStoreManager store = store();
            if (store != null) {
                final StatusRecord record = new StatusRecord();
                record.setAppConsent(store.getIntValue("app_consent"));
                record.setIntelConsent(store.getIntValue("intel_consent"));
                record.setConfirmed(store.getBooleanValue("consent_confirmed"));
                post(listener -> listener.onConfigReceived(record));
            }
        }

        /** Requests the consent code. */
        public void rQ() {
            PersistentStoreManager store = store();
            if (store != null) {
                final int code = Integer.parseInt(store.getStringValue("last_known_network_mcc", "-1"));
                post(listener -> listener.onCountReceived(code));
            }
        }

        /** Stores a persistent-context value. */
        public void r(String key, String value) {
            PersistentStoreManager store = store();
            if (store != null) {
                final boolean stored = store.updatePersistentContext(key, value) != null;
                post(listener -> listener.onFlagResult(stored));
            }
        }

        /**
         * Stores the consent record; granted app consent also records the opt-in time.
         */
        public void updateConsent(StatusRecord record) {
            PersistentStoreManager store = store();
            if (store != null) {
                store.updatePersistentContext("app_consent", String.valueOf(record.getAppConsent()));
                store.updatePersistentContext("intel_consent", String.valueOf(record.getIntelConsent()));
                store.updatePersistentContext("consent_confirmed", String.valueOf(record.isConfirmed()));
                if (record.getAppConsent() == 2) {
                    store.updatePersistentContext("last_opt_in_time", DateUtil.formatUtcDate(DateUtil.getUtcNow()));
                }
            }
        }

        @Override
        public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
            // A host that hands no engine binder (a test host) leaves the client unconnected.
            engine = binder instanceof EngineService.LocalBinder ? ((EngineService.LocalBinder) binder).getService() : null;
            if (connectRequested) {
                connectRequested = false;
                answerConnected(true);
            }
        }

        @Override
        public synchronized void onServiceDisconnected(ComponentName name) {
            engine = null;
        }

        private synchronized PersistentStoreManager store() {
            if (engine == null) {
                Logger2.w("EngineClient", "Engine not connected");
                return null;
            }
            return (PersistentStoreManager) engine.getUsageStore();
        }

        private void answerConnected(final boolean connected) {
            post(listener -> listener.onSyncDone(connected));
        }

        private void post(final Answer answer) {
            mainHandler.post(() -> {
                for (a listener : listeners) {
                    answer.deliver(listener);
                }
            });
        }

        private interface Answer {
            void deliver(a listener);
        }
    }
}
