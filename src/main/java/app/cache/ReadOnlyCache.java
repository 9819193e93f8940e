/*
 * Base for caches that only serve reads. put and invalidate throw UnsupportedOperationException
 * unless a subclass overrides them, and subclasses supply getIfPresent.
 */
package app.cache;

import com.google.common.cache.AbstractCache;
import com.google.common.cache.Cache;

public abstract class ReadOnlyCache<K, V> extends AbstractCache<K, V> {

    @Override
    public void invalidate(Object ukey) {
        throw new UnsupportedOperationException("Should not call invalidate() on this Cache");
    }

    @Override
    public void put(K upath, V xcontent) {
        throw new UnsupportedOperationException("Should not call put() on this Cache");
    }

}
