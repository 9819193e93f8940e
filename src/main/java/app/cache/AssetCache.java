package app.cache;

/**
 * Reads come from the loader. Entries carry timestamp 0 and no headers, puts only call onWrite
 * and invalidate does nothing.
 */
public class AssetCache<K> extends ReadOnlyCache<K, CacheEntry<byte[]>> {

    public AssetLoader<K> loader;

    public AssetCache(AssetLoader<K> loader) {
        this.loader = loader;
    }

    public void onWrite() {

    }

    @Override
    public CacheEntry<byte[]> getIfPresent(Object ukey) {
        byte[] data = loader.getIfPresent(ukey);
        return data != null ? new CacheEntry<>(data, 0L, null) : null;
    }

    @Override
    public void put(K upath, CacheEntry<byte[]> xcontent) {
        onWrite();
    }

    /**
     * Bundled assets cannot be removed, so LayeredCache.invalidate goes on to clear its primary.
     */
    @Override
    public void invalidate(Object ukey) {

    }
}
