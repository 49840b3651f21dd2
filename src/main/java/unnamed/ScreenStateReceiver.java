/*
 * Registers for screen-on and screen-off broadcasts when it is built and forwards every received
 * intent to the host's handleIntent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives screen on/off intents and hands them to the engine context.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    public ServiceHost host;

    public ScreenStateReceiver(ServiceHost parent) {
        this.host = parent;

        IntentFilter filter2R;
        filter2R = new IntentFilter();
        filter2R.addAction(Intent.ACTION_SCREEN_ON);
        filter2R.addAction(Intent.ACTION_SCREEN_OFF);

        // When the host is null or its engine is disabled, nothing is registered and no intents
        // arrive.
        if ((host != null) && !host.getEngine().disabled) {
            // register the Intent receiver
            host.getAppContext().registerReceiver(this, filter2R);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        host.handleIntent(intent);
    }
}
