/*
 * Abstract base for engine components that each run their own message loop on a HandlerThread
 * named after the subclass. startWithParent binds the component to a ServiceHost and starts the
 * thread; sendMessage and sendEmptyMessage then queue messages that ComponentHandler delivers to
 * onMessage on that thread, and shutdown stops the loop and clears the state. The parent supplies
 * the usage store, worker, sessions, app context and engine config, and while the config is in
 * snapshot mode listener add and remove requests are dropped. Handler, looper, thread and parent
 * are set and cleared under the object's monitor.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lorsatia.tbird.core.EngineConfig;

public abstract class ThreadedEngineComponent implements MonitorStatus {
    private Handler handler;
    private Looper looper;
    private ServiceHost engineContext;
    private HandlerThread handlerThread;

    /**
     * Forwards each message to the outer onMessage on the component's thread; the boolean result
     * is ignored.
     */
    final class ComponentHandler extends Handler {
        ComponentHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            ThreadedEngineComponent.this.onMessage(message);
        }
    }

    protected ThreadedEngineComponent() {
    }

    /**
     * Returns null when no parent is bound, that is before startWithParent or after shutdown.
     */
    protected final UsageStore getUsageStore() {
        UsageStore preferenceStore = null;
        ServiceHost parent = getParent();
        if (parent != null) {
            preferenceStore = parent.getUsageStore();
        }
        return preferenceStore;
    }

    /**
     * Same null rule as getUsageStore.
     */
    protected final Bootstrapper getWorker() {
        Bootstrapper bootstrapper = null;
        ServiceHost parent = getParent();
        if (parent != null) {
            bootstrapper = parent.getWorker();
        }
        return bootstrapper;
    }

    /**
     * The default ignores every message; subclasses override it to act on the codes they send.
     */
    protected boolean onMessage(Message message) {
        return false;
    }

    public ServiceHost getParent() {
        return this.engineContext;
    }

    /**
     * Needs a bound parent: before startWithParent or after shutdown getParent() is null and this
     * throws NullPointerException.
     */
    public final Context getContext() {
        return getParent().getAppContext();
    }

    /**
     * The parent is stored before the check, so it stays bound even when EngineException is thrown
     * and no thread is started. HandlerThread.getLooper blocks until the new thread has prepared
     * its looper, so the handler exists when this returns.
     */
    public synchronized void startWithParent(ServiceHost engineContext) throws EngineException {
        this.engineContext = engineContext;
        if (this.engineContext.isActive()) {
            throw new EngineException("Engine cancelled - starting procedure stopped");
        }
        this.handlerThread = new HandlerThread(getClass().getSimpleName());
        this.handlerThread.start();
        this.looper = this.handlerThread.getLooper();
        this.handler = new ComponentHandler(this.looper);
    }

    public final synchronized boolean isHandlerReady() {
        return this.handler != null;
    }

    protected final synchronized Handler getHandler() {
        return this.handler;
    }

    protected final void sendEmptyMessage(int what) {
        sendMessage(what, null);
    }

    /**
     * Messages are silently dropped when no handler exists, before start or after shutdown; obj
     * reaches onMessage through Message.obj.
     */
    protected final void sendMessage(int what, Object obj) {
        Handler handler = getHandler();
        if (handler != null) {
            Message obtainMessage = handler.obtainMessage(what);
            obtainMessage.obj = obj;
            handler.sendMessage(obtainMessage);
        }
    }

    @Override
    public final boolean isActive() {
        // True when the bound parent reports isActive, which startWithParent treats as
        // cancellation; each true result is logged.
        boolean cancelling = this.engineContext != null && this.engineContext.isActive();
        if (cancelling) {
            Log2.d("BaseEngineComponent", "Cancelling out of " + getClass().getSimpleName());
        }
        return cancelling;
    }

    /**
     * quitSafely lets messages already due finish. The join runs outside the lock so the handler
     * thread can still enter synchronized methods such as getHandler while draining, and it is
     * skipped when called from the handler thread itself, which would wait on itself forever.
     * Fields are cleared after the join returns or is interrupted.
     */
    public void shutdown() {
        HandlerThread handlerThread;
        synchronized (this) {
            handlerThread = this.handlerThread;
            if (this.looper != null) {
                this.looper.quitSafely();
            }
        }
        if (handlerThread != null && Thread.currentThread() != handlerThread) {
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            this.engineContext = null;
            this.handlerThread = null;
            this.looper = null;
            this.handler = null;
        }
    }

    /**
     * Null when no parent is bound; otherwise whatever the parent's getSession returns for id.
     */
    protected final ListenerMonitor getComponent(int id) {
        ServiceHost parent = getParent();
        if (parent == null) {
            return null;
        }
        return parent.getSession(id);
    }

    /**
     * A null component turns the add or remove into a no-op.
     */
    private void updateListener(int i, Listener2 listener, boolean add) {
        ListenerMonitor component = getComponent(i);
        if (component != null) {
            if (add) {
                component.addListener(listener);
            } else {
                component.removeListener(listener);
            }
        }
    }

    /**
     * Ignored while isPaused reports snapshot mode, as is removeRequest.
     */
    protected final void addRequest(int id, Listener2 listener) {
        if (!isPaused()) {
            updateListener(id, listener, true);
        }
    }

    protected final void removeRequest(int id, Listener2 l) {
        if (!isPaused()) {
            updateListener(id, l, false);
        }
    }

    /**
     * False when no parent or engine config is bound; otherwise the config's snapshotMode flag.
     */
    protected final boolean isPaused() {
        boolean paused = false;
        ServiceHost parent = getParent();
        if (parent != null) {
            EngineConfig engine = parent.getEngine();
            if (engine != null) {
                paused = engine.snapshotMode;
            }
        }
        return paused;
    }
}
