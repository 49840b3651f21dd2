package unnamed;

import android.os.Handler;

/**
 * Timer task that sends one message code to a component's handler each time it fires.
 */
public final class HandlerTask {
    private final Handler handler;
    private final int what;

    public HandlerTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    final void run() {
        handler.sendEmptyMessage(what);
    }
}
