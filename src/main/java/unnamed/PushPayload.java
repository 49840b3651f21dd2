package unnamed;

import android.os.Bundle;

/**
 * A push message as it reached the app: the data of the push, the extras of its intent.
 */
public final class PushPayload {
    public final Bundle data;

    public PushPayload(Bundle data) {
        this.data = data;
    }
}
