/*
 * Guava loading cache that maps each SQL string to a CachedStatement pool for one helper. get
 * builds a pool the first time a string is used. A pool left unused for 10 minutes is evicted, and
 * the removal listener closes its compiled statements. close invalidates every entry, which closes
 * each pool the same way.
 */
package unnamed;

import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class StatementCache
        extends CacheLoader<String, CachedStatement>
        implements RemovalListener<String, CachedStatement>, Closeable {
    final SQLiteOpenHelper helper;
    final LoadingCache<String, CachedStatement> cache;

    @Override
    public CachedStatement load(String key) {
        return createEntry(key);
    }

    public StatementCache(SQLiteOpenHelper helper) {
        this.helper = helper;
        // Guava runs expiry as part of other cache operations, not on a timer, so an idle cache
        // keeps its statements until it is next used or closed.
        cache = CacheBuilder.newBuilder()
                .concurrencyLevel(3)
                .expireAfterAccess(10, TimeUnit.MINUTES)
                .removalListener(this)
                .build(this);
    }

    public CachedStatement get(String key) {
        // getUnchecked fits here because load declares no checked exceptions.
        return cache.getUnchecked(key);
    }

    @Override
    public void close() {
        cache.invalidateAll();
    }

    @Override
    public void onRemoval(RemovalNotification<String, CachedStatement> notification) {
        // Runs for expiry and for invalidation alike, so a pool is closed whenever it leaves the
        // cache.
        CachedStatement cacheEntry = notification.getValue();
        cacheEntry.close();
    }

    public CachedStatement createEntry(String key) {
        return new CachedStatement(helper, key);
    }
}
