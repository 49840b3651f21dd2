package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A receiver of the app's in-process broadcasts.
 */
public abstract class Broadcaster {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcast(new ReceiverContext(), intent);
        }
    };

    protected abstract void onBroadcast(ReceiverContext context, Intent intent);

    public static void broadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerReceiver(Context context, Broadcaster broadcaster, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcaster.receiver, filter);
    }

    public static void unregisterReceiver(Context context, Broadcaster broadcaster) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcaster.receiver);
    }

    /** System broadcasts (e.g. package changes) reach only a receiver registered with the Context. */
    public static void registerSystemReceiver(Context context, Broadcaster broadcaster, IntentFilter filter) {
        context.registerReceiver(broadcaster.receiver, filter);
    }

    public static void unregisterSystemReceiver(Context context, Broadcaster broadcaster) {
        context.unregisterReceiver(broadcaster.receiver);
    }
}
