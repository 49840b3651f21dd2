package unnamed;

import android.os.Bundle;

/**
 * A push message's data: the extras it arrived with.
 */
public class PushPayload {
    public final Bundle data;

    public PushPayload(Bundle data) {
        this.data = data;
    }
}
