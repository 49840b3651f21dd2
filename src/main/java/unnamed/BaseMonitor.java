/*
 * Queues Android intents from broadcast receivers and posts message code 1001 for each one, so a
 * subclass's onMessage can take them back out one at a time with takePendingIntent. It also holds
 * the Listener2 collection that subclasses notify. Adding or removing a listener only takes effect
 * once a parent is set and its engine is enabled. While the engine is disabled, every message is
 * consumed before the subclass sees it. Shutdown runs the base shutdown first and then empties
 * both the listeners and the queue.
 */
package unnamed;

import android.content.Intent;
import android.os.Message;

import java.util.ArrayList;

/**
 * Shared behaviour of monitors that queue receiver intents and notify listeners
 */
public abstract class BaseMonitor extends ThreadedEngineComponent implements ListenerMonitor, IntentHandler {
    /**
     * Shutdown clears this while holding the monitor's own lock, but subclasses iterate it while
     * holding a lock on the collection itself.
     */
    protected final EventListenerCollection<Listener2> listeners = new EventListenerCollection<>();
    /**
     * FIFO queue guarded by its own lock; intents go in at the tail and are taken from index 0.
     */
    protected final ArrayList<Intent> pendingIntents = new ArrayList<>();

    @Override
    public void shutdown() {
        super.shutdown();

        synchronized (this) {
            listeners.clear();
        }

        // Drops intents that were queued but not yet taken by a 1001 message.
        synchronized (pendingIntents) {
            pendingIntents.clear();
        }
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            synchronized (pendingIntents) {
                pendingIntents.add(intent);
            }

            // signal that a receiver intent was queued
            sendEmptyMessage(1001);
        } else {
            Log2.w("BaseMonitor", "Failed to add receiver intent. intent is null");
        }
    }

    /**
     * Returns the oldest queued intent, or null when the queue is empty.
     */
    public final Intent takePendingIntent() {
        Intent intent = null;

        synchronized (pendingIntents) {
            if (pendingIntents.size() > 0) {
                intent = pendingIntents.remove(0);
            }
        }

        return intent;
    }

    public void processReceiverIntent(Intent intent){
    	Log2.i("BaseMonitor", "processReceiverIntent. intent: " + intent);
    }
    
    @Override
    public final void addListener(Listener2 listener) {
        // With no parent, or with the engine disabled, the call is silently ignored.
        if ((getParent() != null) && !getParent().getEngine().disabled) {
            listeners.addListener(listener);
        }
    }

    @Override
    public final void removeListener(Listener2 listener) {
        if ((getParent() != null) && !getParent().getEngine().disabled) {
            listeners.removeListener(listener);
        }
    }

    @Override
    protected boolean onMessage(Message msg) {

        // Returning true marks the message as handled, so a subclass switch never runs while the
        // engine is disabled.
        if (getParent().getEngine().disabled) {
            return true;
        } else {
            return super.onMessage(msg);
        }
    }

    @Override
    public final IntentHandler getIntentHandler(){
        return this;
    }
}
