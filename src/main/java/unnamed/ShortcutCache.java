package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shortcut query results kept between loads; dropped whenever the store changes.
 */
public final class ShortcutCache {
    static final Map<Object, Object> CACHE = new ConcurrentHashMap<Object, Object>();

    public static void clearCache() {
        CACHE.clear();
    }

    private ShortcutCache() {
    }
}
