package unnamed;

import android.content.Context;

/**
 * Keeps the engine's device guid in the start-up preferences.
 */
public final class GuidStore {
    public static void save(Context context, String guid) {
        context.getSharedPreferences("firststart", Context.MODE_PRIVATE).edit().putString("guid", guid).apply();
    }

    private GuidStore() {
    }
}
