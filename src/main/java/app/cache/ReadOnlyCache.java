package app.cache;

import g.c.b.b.Cache;

/**
 * Subclasses are read-only: put and invalidate throw unless a subclass overrides them.
 */
public abstract class ReadOnlyCache<K, V> implements Cache<K, V> {

    @Override
    public void invalidate(Object ukey) {
        throw new UnsupportedOperationException("Should not call invalidate() on this Cache");
    }

    @Override
    public void put(K upath, V xcontent) {
        throw new UnsupportedOperationException("Should not call put() on this Cache");
    }

}
