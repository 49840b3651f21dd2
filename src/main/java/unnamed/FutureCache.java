package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps objects that can't go into a Bundle under an id that can.
 */
public final class FutureCache {
    private static final AtomicLong nextId = new AtomicLong();
    private static final Map<Long, Object> cache = new ConcurrentHashMap<>();

    public static long put(Object value) {
        long id = nextId.incrementAndGet();
        cache.put(id, value);
        return id;
    }

    public static Object get(long id) {
        return cache.remove(id);
    }
}
