package unnamed;

import android.content.Intent;

/**
 * Accepts android intents for handling.
 */
public interface IntentHandler {
    void handleIntent(Intent intent);
}
