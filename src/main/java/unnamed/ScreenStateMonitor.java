/*
 * Tracks whether the screen is on or off and records each on-to-off period as a ScreenSession in
 * the parent's usage store. Start reads the current state from PowerManager and opens a session
 * right away if the screen is on; then it creates a ScreenStateReceiver. That receiver feeds
 * intents back through the host, and they reach this monitor as 1001 messages. Each screen-on or
 * screen-off action updates the session, stores the new state, and calls onEngineStart or
 * onEngineStop on every listener. The report getters expose the state code, the open session and
 * the most recently created session.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.PowerManager;

import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;

import java.util.Date;

public final class ScreenStateMonitor extends BaseMonitor implements ReportInputs {
    /**
     * Cleared in shutdown, so the next getInstance call builds a fresh monitor.
     */
    private static ScreenStateMonitor instance;

    private static final String TAG = "ScreenStateMonitor";

    private static final int SCREEN_UNKNOWN = 0;
    private static final int SCREEN_ON = 1;
    private static final int SCREEN_OFF = 2;

    /**
     * Stays SCREEN_UNKNOWN until start reads the real state; updateSession compares against it
     * before it is overwritten.
     */
    private int screenState = SCREEN_UNKNOWN;
    /**
     * Non-null only while a screen-on session is open; lastSession keeps the last created session
     * even after it is closed.
     */
    private ScreenSession currentSession;
    private ScreenSession lastSession;

    private ScreenStateReceiver screenReceiver;

    private ScreenStateMonitor() {
    }

    public static synchronized ScreenStateMonitor getInstance() {
        if (instance == null) {
            Log2.i(TAG, "<--> getInstance(++ CREATED ++)");

            instance = new ScreenStateMonitor();
        }

        return instance;
    }

    @Override
    public final synchronized void startWithParent(ServiceHost parent) throws EngineException {
        Log2.i(TAG, "--> start()");

        super.startWithParent(parent);

        PowerManager pm = (PowerManager)getParent().getAppContext().getSystemService(Context.POWER_SERVICE);

        screenState = pm.isScreenOn() ? SCREEN_ON : SCREEN_OFF;
        // At this point screenState already equals SCREEN_ON but currentSession is null, so
        // updateSession still opens a session.
        if (screenState == SCREEN_ON) {
            updateSession(screenState);
        }

        screenReceiver = new ScreenStateReceiver(parent);

        Log2.i(TAG, "<-- start()");
    }

    @Override
    public final void shutdown() {
        Log2.i(TAG, "--> stop()");

        synchronized (this) {
                // The field is nulled after unregistering, so a second shutdown skips this block.
                if ((isHandlerReady()) && (this.screenReceiver != null)) {
                    ScreenStateReceiver screenReceiver = this.screenReceiver;

                    Log2.i("ScreenStateReceiver", "--> unregister()");
                    if ((screenReceiver.host != null) && !screenReceiver.host.getEngine().disabled) {
                        screenReceiver.host.getAppContext().unregisterReceiver(screenReceiver);
                    }
                    Log2.i("ScreenStateReceiver", "<-- unregister()");

                    this.screenReceiver = null;
                }
        }

        super.shutdown();

        synchronized (ScreenStateMonitor.class) {
            instance = null;
        }

        Log2.i(TAG, "<-- stop()");
    }

    @Override
    protected final boolean onMessage(Message msg) {
        Log2.i(TAG, Log2.format("--> processMessage(%d)", msg.what));

        if (super.onMessage(msg)) {
           // event was handled by the base class processor
        } else switch (msg.what) {
            // a receiver intent was queued
            case 1001:
            {
                // The queue is drained one intent per 1001 message.
                Intent intent = takePendingIntent();

                processReceiverIntent(intent);
                break;
            }
            default:
            {
                // process unknown messages
                Log2.e(TAG, Log2.format("[%d] was unexpected", msg.what));
                break;
            }
        }

        Log2.i(TAG, "<-- processMessage()");
        return true;
    }

    @Override
    public final void processReceiverIntent(Intent intent) {
        super.processReceiverIntent(intent);

        // Actions that the whitelist does not map to a screen action fall through to default and
        // are only logged.
        String action = IntentActionWhitelist.filterAction(intent.getAction());
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                // updateSession runs before screenState is assigned, because it compares the new
                // state with the previous one to detect repeats.
                updateSession(SCREEN_ON);
                screenState = SCREEN_ON;

                synchronized (listeners) {
                    // Every registered listener must be a ReportEngineTask, or the cast throws
                    // ClassCastException.
                    for (Listener2 l : listeners) {
                        ((ReportEngineTask) l).onEngineStart();
                    }
                }
                break;

            case Intent.ACTION_SCREEN_OFF:
                updateSession(SCREEN_OFF);
                screenState = SCREEN_OFF;

                synchronized (listeners) {
                    for (Listener2 l : listeners) {
                        ((ReportEngineTask) l).onEngineStop();
                    }
                }
                break;

            default:
                Log2.w(TAG, Log2.format("[%s] was unexpected", action));
                break;
        }
    }

    /**
     * Returns the screen state code (0 unknown, 1 on, 2 off), not a count.
     */
    @Override
    public final int getEntryCount() {
        return screenState;
    }

    @Override
    public final ScreenSession getStartRecord() {
        return currentSession;
    }

    @Override
    public final ScreenSession getEndRecord() {
        return lastSession;
    }

    /**
     * Example: OFF to ON creates a session with start and end set to now, persists it and sets
     * lastSession; ON to OFF sets the end time, updates the record and clears currentSession. ON
     * while a session is open does nothing, and OFF with no open session does nothing.
     */
    private void updateSession(int currentState) {
        UsageStore db = getParent().getUsageStore();
        Date when = DateUtil.getUtcNow();
        int offset = DateUtil.getCurrentOffsetSeconds();

        if ((currentState == screenState) && (currentSession != null)) {
            // nop - our state is unchanged since last transition
        } else {
            //
            // Only create a ScreenSession on SCREEN_ON
            //
            if (currentState == SCREEN_ON) {
                currentSession = new ScreenSession();
                currentSession.startTime = when;
                currentSession.startTimeZoneOffset = offset;
                currentSession.endTime = when;
                currentSession.endTimeZoneOffset = offset;

                db.createScreenSession(currentSession);
                lastSession = currentSession;
            } else {
                if (currentSession != null) {
                    // close the session that was opened at SCREEN_ON

                    currentSession.endTime = when;
                    currentSession.endTimeZoneOffset = offset;
                    db.updateScreenSession(currentSession);
                    currentSession = null;
                }
            }
        }
    }
}
