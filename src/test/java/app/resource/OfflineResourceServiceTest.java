/*
 * Checks PostalCodeService.load over a stub Transport: the URI it fetches, the list it passes to
 * the callback and keeps as its cache, and the cache being emptied when a later load fails. The
 * load helper polls the main looper until the callback has stored a result.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.async.MainThreadFactory;
import app.async.future.FixedPoolExecutor;
import app.net.model.HttpRequest2;
import app.net.model.HttpResponse2;
import app.net.transport.Transport;
import ch.dravitor.mobile.android.service.data.model.PostalCodeModel;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;

import com.google.common.util.concurrent.FutureCallback;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineResourceServiceTest {

    /**
     * One BVB entry, enough for findCompany to map a city to a company.
     */
    private final String body = "[{\"agency\":\"BVB\",\"postalCode\":4051,\"city\":\"Basel\"}]";
    /**
     * When set, the stub throws this exception instead of answering, which turns the next load
     * into a failure.
     */
    private IOException failure;
    /**
     * The URI of the last GET, checked against the configured address.
     */
    private URI requested;

    private final Transport transport = new Transport() {
        @Override
        public HttpResponse2 get(HttpRequest2 request) throws IOException {
            requested = request.uri;
            if (failure != null) {
                throw failure;
            }
            HttpResponse2 response = new HttpResponse2();
            response.rawBody = body.getBytes(StandardCharsets.UTF_8);
            return response;
        }

        @Override
        public HttpResponse2 post(HttpRequest2 request) {
            throw new UnsupportedOperationException();
        }
    };

    private final PostalCodeService service = new PostalCodeService("https://offline.example/zipcodes.json",
            transport, new FixedPoolExecutor(new MainThreadFactory()));

    /** Loads and waits until the callback has run on the main thread; returns the list or the failure. */
    private Object load() throws InterruptedException {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        service.load(new FutureCallback<List<PostalCodeModel>>() {
            @Override
            public void onSuccess(List<PostalCodeModel> result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(Throwable t) {
                outcome.set(t);
            }
        });
        // Up to 500 rounds of 10 ms, about five seconds. Each round runs the tasks posted to the
        // main looper, where the callback is delivered. If no outcome arrives in time, null is
        // returned.
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }

    @Test
    public void aLoadFillsTheCacheAndAFailedOneEmptiesIt() throws Exception {
        Object loaded = load();
        assertEquals(URI.create("https://offline.example/zipcodes.json"), requested);
        // The loaded list and the cache are the same object, and findCompany matches the city
        // "Basel" regardless of case.
        assertSame(loaded, service.getCache());
        assertEquals(TransportCompany.BVB, service.findCompany(service.getCache(), "basel"));

        failure = new IOException("offline");
        // The failing load passes the transport's own exception to onFailure and leaves an empty
        // cache instead of the earlier list.
        assertSame(failure, load());
        assertTrue(service.getCache().isEmpty());
    }
}
