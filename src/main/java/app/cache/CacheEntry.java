/*
 * Holds cached data with a timestamp and a header map. getETag and getLastModified look up the
 * exact header names "ETag" and "Last-Modified".
 */
package app.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CacheEntry<T> {
    public final long timestamp;
    public final T data;
    public Map<String, String> headers;

    public CacheEntry(T data, long timestamp, Map<String, String> headers) {
        this.data = data;
        this.timestamp = timestamp;
        // Given headers are copied into a new HashMap; null becomes an empty immutable map.
        this.headers = headers != null ?
                new HashMap<>(headers) :
                Collections.<String, String>emptyMap();
    }

    public String getETag() {
        return headers != null ? headers.get("ETag") : null;
    }

    public String getLastModified() {
        return headers != null ? headers.get("Last-Modified") : null;
    }
}
