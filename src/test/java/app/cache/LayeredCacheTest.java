/*
 * Runs under Robolectric and reads through a disk cache stacked over a loader of bundled assets.
 * After a miss is answered from the bundle, the test writes a fresh entry and reopens a new disk
 * cache under the same name. This shows the bytes, timestamp and ETag header survived. It then
 * invalidates the entry so the bundled copy answers again. Setup swaps the app singleton for the
 * Robolectric application, and teardown puts the old one back.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import app.error.BaseApplication;
import app.storage.impl.StreamSource;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LayeredCacheTest {

    private static final String URL = "https://backend.example.invalid/offline/zipcodes.json";
    private final byte[] bundled = "bundled".getBytes(StandardCharsets.UTF_8);
    private BaseApplication previous;

    @Before
    public void useThisTestsApp() {
        // Saved so that restore can reinstall whatever another test had set.
        previous = BaseApplication.instance;
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        // Registers 65,536 (1 << 16) total, free and available blocks for the data directory in
        // the StatFs shadow, so space queries there return fixed numbers.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 16, 1 << 16, 1 << 16);
    }

    @After
    public void restore() {
        BaseApplication.instance = previous;
    }

    @Test
    public void diskCopyOutlivesARestartAndTheBundledCopyAnswersMisses() throws Exception {
        // Only the one bundled path yields bytes. Every other path throws FileNotFoundException,
        // which the second lookup below expects to surface as a null result.
        StreamSource assets = path -> {
            if (!"offline/zipcodes.json".equals(path)) {
                throw new FileNotFoundException(path);
            }
            return new ByteArrayInputStream(bundled);
        };
        LayeredCache<String, CacheEntry<byte[]>> cache = new LayeredCache<>(new DiskCache("offline-cache", 1 << 20),
                new AssetCache<>(new AssetLoader<String>("offline", "https://backend.example.invalid/offline/", "", assets)));

        assertArrayEquals(bundled, cache.getIfPresent(URL).data);
        assertNull(cache.getIfPresent("https://backend.example.invalid/offline/other.json"));

        cache.put(URL, new CacheEntry<>("fresh".getBytes(StandardCharsets.UTF_8), 42L,
                Collections.singletonMap("ETag", "\"v2\"")));
        // A separate instance with the same name and size stands for an app restart: it can only
        // see what the first one wrote to disk.
        CacheEntry<byte[]> reopened = new DiskCache("offline-cache", 1 << 20).getIfPresent(URL);
        assertEquals("fresh", new String(reopened.data, StandardCharsets.UTF_8));
        assertEquals(42L, reopened.timestamp);
        assertEquals("\"v2\"", reopened.getETag());

        cache.invalidate(URL);
        CacheEntry<byte[]> afterInvalidate = cache.getIfPresent(URL);
        assertArrayEquals(bundled, afterInvalidate.data);
        // The bundled copy carries timestamp 0, unlike the 42 the disk entry held.
        assertEquals(0L, afterInvalidate.timestamp);
    }
}
