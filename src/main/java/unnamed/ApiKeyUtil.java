package unnamed;

import android.content.Context;

/**
 * Query string that names the app to the engine's servers.
 */
public final class ApiKeyUtil {
    public static String getApiKey(Context context) {
        return "apikey=" + context.getPackageName();
    }
}
