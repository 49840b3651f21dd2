package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives data state change intents and hands them to the engine context.
 */
public class DataStateReceiver extends BroadcastReceiver {
    public ServiceHost host;

    /**
     * Registers for ANY_DATA_STATE only when a host is given and its engine is not disabled.
     * Otherwise the receiver never receives.
     */
    public DataStateReceiver(ServiceHost parent) {
        this.host = parent;

        IntentFilter filter2R;
        filter2R = new IntentFilter();
        filter2R.addAction("android.intent.action.ANY_DATA_STATE");

        if ((host != null) && !host.getEngine().disabled) {
            // register the Intent receiver
            host.getAppContext().registerReceiver(this, filter2R);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every received intent goes on to the host unchanged.
        host.handleIntent(intent);
    }
}
