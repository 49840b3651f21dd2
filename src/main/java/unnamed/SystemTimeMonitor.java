/*
 * Singleton monitor that reacts to system time, date and timezone broadcasts, which are delivered
 * as queued intents through BaseMonitor's 1001 messages. A time or date change calls stop on every
 * registered listener. A timezone change iterates the listeners under their lock without acting on
 * them. Shutdown clears the singleton, so getInstance builds a new monitor afterwards.
 */
package unnamed;

import android.content.Intent;
import android.os.Message;

/**
 * Singleton Monitor class to watch for system-wide time changes
 */
public final class SystemTimeMonitor extends BaseMonitor implements TimeMonitor {
    private static final String TAG = "SystemTimeMonitor";

    private static SystemTimeMonitor instance;

    private SystemTimeMonitor() {
    }

    public static synchronized SystemTimeMonitor getInstance() {
        if (instance == null) {
            Log2.i(TAG, "<--> getInstance(++ CREATED ++)");

            instance = new SystemTimeMonitor();
        }

        return instance;
    }

    @Override
    public final synchronized void startWithParent(ServiceHost parent) throws EngineException {
        Log2.i(TAG, "--> start()");

        super.startWithParent(parent);

        // nothing to setup.  we're listening for changing systemTime(time/timezone)

        Log2.i(TAG, "<-- start()");
    }

    @Override
    public final void shutdown() {
        Log2.i(TAG, "--> stop()");

        super.shutdown();

        synchronized (SystemTimeMonitor.class) {
            instance = null;
        }

        Log2.i(TAG, "<-- stop()");
    }

    @Override
    protected final boolean onMessage(Message msg) {
        Log2.i(TAG, Log2.format("--> processMessage(%d)", msg.what));

        // The base returns true while the engine is disabled, which skips the switch entirely.
        if (super.onMessage(msg)) {
            // event was handled by the base class processor
        } else switch (msg.what) {
            // a receiver intent was queued
            case 1001:
                // Takes one intent per message, matching the one message posted for each queued
                // intent.
                Intent intent = takePendingIntent();

                processReceiverIntent(intent);
                break;

            default:
                // process unknown messages
                Log2.e(TAG, Log2.format("[%d] was unexpected", msg.what));
                break;
        }

        Log2.i(TAG, "<-- processMessage()");
        return true;
    }

    @Override
    public final void processReceiverIntent(Intent intent) {
    	super.processReceiverIntent(intent);
    	
        String action = IntentActionWhitelist.filterAction(intent.getAction());
        switch (action) {
            // Time and date changes share one path: every listener is stopped.
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_DATE_CHANGED:
                stopListeners();
                break;

            case Intent.ACTION_TIMEZONE_CHANGED:
                synchronized (listeners) {
                    for (Listener2 l : listeners) {
                        // nop - don't run
                    }
                }
                break;

            default:
                Log2.w(TAG, Log2.format("[%s] was unexpected", action));
                break;
        }
    }

    private void stopListeners() {
        synchronized (listeners) {
            // Every registered listener must be a StoppableListener, or the cast throws
            // ClassCastException.
            for (Listener2 l : listeners) {
                ((StoppableListener) l).stop();
            }
        }
    }
}
