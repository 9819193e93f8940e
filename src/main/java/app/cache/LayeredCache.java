/*
 * Joins a primary and an optional secondary Cache into one cache. Reads fall through from primary
 * to secondary and copy a secondary hit into primary. Writes go to primary and then secondary, and
 * invalidation clears secondary and then primary. Each operation runs as a ComputeTask given the
 * fixed CachePair by the AsyncLoader. Any failure is logged rather than thrown.
 */
package app.cache;

import app.async.future.AsyncLoader;
import app.async.future.ComputeTask;
import com.google.common.cache.AbstractCache;
import com.google.common.cache.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.ExecutionException;

/**
 * Reads check primary, then secondary. Every operation is submitted through pairSupplier and
 * blocks on join(), so callers wait until it finishes.
 */
public class LayeredCache<K, V> extends AbstractCache<K, V> {

    public static final Logger LOG = LoggerFactory.getLogger(LayeredCache.class);

    public AsyncLoader<CachePair<K, V>> pairSupplier;

    public LayeredCache(Cache<K, V> primary, Cache<K, V> secondary) {
        final CachePair<K, V> pair = new CachePair<>(primary, secondary);
        // Supplies the same cache pair to each submitted task
        pairSupplier = new AsyncLoader<CachePair<K, V>>() {
            @Override
            public CachePair<K, V> loadInput() {
                return pair;
            }
        };
    }

    @Override
    public V getIfPresent(final Object key) {
        try {
            return pairSupplier.submit(new ComputeTask<CachePair<K, V>, V>() {
                @Override
                public V compute(CachePair<K, V> input) throws Exception {
                    V value = input.primary.getIfPresent(key);
                    // A secondary hit is put into primary, so the next read of that key is served
                    // by primary.
                    if (value == null && input.secondary != null) {
                        value = input.secondary.getIfPresent(key);
                        if (value != null)
                            input.primary.put((K) key, value);
                    }
                    return value;
                }
            }).join();
        } catch (RuntimeException | InterruptedException | ExecutionException e) {
            LOG.error("Problem executing getIfPresent", e);
        }
        // Reached only when the task failed, so an error looks the same to callers as a miss.
        return null;
    }

    @Override
    public void invalidate(final Object key) {
        try {
            pairSupplier.submit(new ComputeTask<CachePair<K, V>, Object>() {
                @Override
                public Object compute(CachePair<K, V> input) throws Exception {
                    if (input.secondary != null) {
                        // Secondary is cleared before primary; a secondary whose invalidate does
                        // nothing leaves only primary cleared.
                        input.secondary.invalidate(key);
                    }
                    input.primary.invalidate(key);
                    return null;
                }
            }).join();
        } catch (RuntimeException | InterruptedException | ExecutionException e) {
            LOG.error("Problem executing invalidate", e);
        }
    }

    @Override
    public void put(final K ukey, final V xcontent) {
        try {
            pairSupplier.submit(new ComputeTask<CachePair<K, V>, Object>() {
                @Override
                public Object compute(CachePair<K, V> input) throws Exception {
                    input.primary.put(ukey, xcontent);
                    if (input.secondary != null) {
                        input.secondary.put(ukey, xcontent);
                    }
                    return null;
                }
            }).join();
        } catch (RuntimeException | InterruptedException | ExecutionException e) {
            LOG.error("Problem executing put", e);
        }
    }

    /**
     * Fixed references to both layers; secondary may be null and is checked before each use.
     */
    public static class CachePair<K, V> {
        public final Cache<K,V> primary, secondary;
        public CachePair(Cache<K, V> primary, Cache<K, V> secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }
    }
}
