/*
 * Runs the offline resource supplier against a local HTTP server that serves a manifest and one
 * JSON resource with a fixed ETag and counts requests per file name. The transport is set up with
 * no bundled resources and a fresh cache directory, so the first read finds nothing. One test
 * follows a missing resource through a background download, a cached read and a refresh after the
 * entry goes stale. The other test parses resource policies from JSON and checks when needsRefresh
 * reports a refresh as due.
 */
package net.jalvovia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import app.cache.CacheEntry;
import app.crypto.EncryptionHolder;
import app.net.decorator.StatusCodeChecker;
import app.net.model.DelegatingResponse;
import app.net.model.HttpRequest2;
import app.net.model.HttpResponse2;
import app.net.transport.BaseTransportConfig;
import app.net.transport.TransportConfig;
import app.net.transport.TransportFactory;
import app.offline.OfflineResource;
import app.offline.UpdatePolicy;
import app.offline.error.ResourceNotFoundException;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HttpOfflineResourceSupplierTest {

    /**
     * The manifest sets a 60-minute check frequency and per-resource auto update, and lists the
     * single data.json resource.
     */
    private static final String MANIFEST = "{\"updatePolicy\":{\"checkFrequency\":\"60\",\"autoUpdate\":\"per-resource\"},"
            + "\"resources\":[{\"href\":\"data.json\"}]}";
    private static final String DATA = "{\"rows\":[1,2,3]}";

    private HttpServer server;
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private String base;
    private HttpOfflineResourceSupplier supplier;

    @Before
    public void setUp() throws IOException {
        // Robolectric reports no free space unless told; the disk cache sizes itself from it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        // Port 0 lets the system pick a free port, and the real port is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/offline/", exchange -> {
            // The request path without the "/offline/" prefix is the file name, used both to count
            // requests and to choose the body.
            String name = exchange.getRequestURI().getPath().substring("/offline/".length());
            hits.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
            // manifest.json gets the manifest, and any other name gets DATA.
            byte[] out = ("manifest.json".equals(name) ? MANIFEST : DATA).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/offline/";

        // As HttpClientFactory joins them: offline supplier over status checks over the network.
        TransportConfig.TransportConfigBuilder b = new TransportConfig.TransportConfigBuilder();
        b.connectTimeout = 5000;
        b.socketTimeout = 5000;
        b.contentCharset = "UTF-8";
        b.resourcesUrl = base + "manifest.json";
        b.resourcesDirectory = "nothing-bundled";
        b.mappingFile = "";
        // A name with a nanoTime suffix keeps each run from reading a cache left by an earlier
        // one.
        b.cacheDirectory = "offline-test-" + System.nanoTime();
        // 1 << 20 is 1,048,576 bytes, far more than the two small bodies need.
        b.cacheSize = 1 << 20;
        TransportConfig config = new TransportConfig(b, null);
        supplier = new HttpOfflineResourceSupplier(
                new StatusCodeChecker(new TransportFactory().createTransport(config, new EncryptionHolder())), config);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpResponse2 getData() throws Exception {
        return getData(new HttpRequest2());
    }

    private HttpResponse2 getData(HttpRequest2 request) throws Exception {
        // The request as OfflineResourceService sends it.
        BaseTransportConfig options = new BaseTransportConfig();
        options.verboseLogging = true;
        // The flag is set off here, even though the request goes straight to the supplier.
        options.useOfflineResources = false;
        request.options = options;
        request.uri = new URI(base + "data.json");
        return supplier.get(request);
    }

    @Test
    public void missingResourceIsDownloadedInTheBackgroundThenServedFromTheCache() throws Exception {
        try {
            getData();
            fail("nothing bundled or cached yet");
        } catch (ResourceNotFoundException expected) {
            // a refresh has started
        }
        // The 10-second deadline bounds the wait for the background download.
        long deadline = System.currentTimeMillis() + 10000;
        // The cache is keyed by the full resource URL, which is how the test sees the download
        // land.
        while (supplier.entryCache.getIfPresent(base + "data.json") == null) {
            assertTrue("the background download stored nothing", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }

        HttpResponse2 response = getData();

        assertEquals(200, response.getStatusCode());
        assertEquals(DATA, new String(response.getRawBody(), StandardCharsets.UTF_8));
        assertEquals("\"v1\"", supplier.entryCache.getIfPresent(base + "data.json").getETag());
        // The response wraps the cached entry, so its delegate must carry the same headers as the
        // cached entry.
        assertEquals(supplier.entryCache.getIfPresent(base + "data.json").headers, ((DelegatingResponse) response).delegate.headers);
        // Fresh for 60 minutes: the second read did not download again.
        assertEquals(1, hits.get("data.json").get());

        // Once stale, it is downloaded again, and the validators stay out of the caller's request.
        supplier.entryCache.put(base + "data.json", new CacheEntry<>(DATA.getBytes(StandardCharsets.UTF_8),
                System.currentTimeMillis() - 61 * 60 * 1000L, Collections.singletonMap("ETag", "\"v0\"")));
        HttpRequest2 request = new HttpRequest2();
        getData(request);
        // The refresh runs in the background, so the second request is polled for up to 10 seconds
        // past the first deadline.
        while (hits.get("data.json").get() < 2) {
            assertTrue("no refresh", System.currentTimeMillis() < deadline + 10000);
            Thread.sleep(50);
        }
        // Validator headers for the refresh must be kept off the caller's request object.
        assertFalse(request.getHeaders().containsKey("If-None-Match"));
    }

    @Test
    public void refreshIsDueOnlyWhenExpiredChangedAndAllowedByThePolicy() throws Exception {
        UpdatePolicy manifestPolicy = new UpdatePolicy(60, UpdatePolicy.AutoUpdate.per_resource);
        URI manifestUri = URI.create(base + "manifest.json");
        // checkFrequency from the resource, autoUpdate inherited from the manifest.
        OfflineResource changed = OfflineResource.fromJson(new JSONObject(
                "{\"href\":\"data.json\",\"etag\":\"b\",\"updatePolicy\":{\"checkFrequency\":\"30\"}}"), manifestPolicy, manifestUri);
        OfflineResource off = OfflineResource.fromJson(new JSONObject(
                "{\"href\":\"data.json\",\"etag\":\"b\",\"updatePolicy\":{\"checkFrequency\":\"30\",\"autoUpdate\":\"off\"}}"), manifestPolicy, manifestUri);
        OfflineResource manual = OfflineResource.fromJson(new JSONObject(
                "{\"href\":\"data.json\",\"etag\":\"b\",\"updatePolicy\":{\"checkFrequency\":\"manual\"}}"), manifestPolicy, manifestUri);
        // The href is resolved against the manifest URI.
        assertEquals(base + "data.json", changed.url);
        assertEquals(30, changed.getCheckFrequency());
        assertEquals(UpdatePolicy.AutoUpdate.per_resource, changed.getAutoUpdate());

        long now = System.currentTimeMillis();
        // An age of 31 minutes is past the 30-minute frequency, and ETag "a" differs from the
        // resource's "b".
        CacheEntry<byte[]> stale = new CacheEntry<>(new byte[1], now - 31 * 60 * 1000L, Collections.singletonMap("ETag", "a"));
        // This entry is just as old but has the resource's own ETag "b".
        CacheEntry<byte[]> staleSame = new CacheEntry<>(new byte[1], now - 31 * 60 * 1000L, Collections.singletonMap("ETag", "b"));
        // An age of 29 minutes is within the 30-minute frequency.
        CacheEntry<byte[]> fresh = new CacheEntry<>(new byte[1], now - 29 * 60 * 1000L, Collections.singletonMap("ETag", "a"));

        // A refresh is due only when the entry is stale and its ETag differs from the resource's.
        assertTrue(supplier.needsRefresh(changed, stale, false));
        assertFalse(supplier.needsRefresh(changed, staleSame, false));
        assertFalse(supplier.needsRefresh(changed, fresh, false));
        // With auto update off, or a manual frequency, a refresh is due only when the third
        // argument is true.
        assertFalse(supplier.needsRefresh(off, stale, false));
        assertTrue(supplier.needsRefresh(off, stale, true));
        assertFalse(supplier.needsRefresh(manual, stale, false));
        assertTrue(supplier.needsRefresh(manual, stale, true));
    }
}
