package app.resource;

import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.net.transport.BaseTransportConfig;
import app.net.transport.Transport;
import app.net.model.HttpRequest2;
import app.net.model.HttpResponse2;

import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * General handling of resources that are loaded from backend and kept in memory.
 * 
 * @param <T>
 *            Type which is cached from server.
 */
public abstract class OfflineResourceService<T> extends BaseService {

	/** Link to backend. */
	public String url;

	/** Cached resources. */
	public AtomicReference<List<T>> cache = new AtomicReference<List<T>>(new ArrayList<T>());

	/** Async executor. */
	public ListeningExecutorBase executor;

	/** Getter for cache. */
	public List<T> getCache() {
		// Starts as an empty list and is reset to one after a failed load, so callers see no
		// entries rather than stale ones.
		return cache.get();
	}

	/**
	 * Constructor.
	 * 
	 * @param url
	 *            URL from which resource is loaded.
	 * @param client
	 *            HTTP client.
	 * @param executor
	 *            Executor for async computation.
	 */
	public OfflineResourceService(final String url, final Transport client, final ListeningExecutorBase executor) {
		super(client);

		this.url = url;
		this.executor = executor;
	}

	/**
	 * Responsible for parsing given json string into server model and mapping it to internal UI
	 * model.
	 * 
	 * @param jsonString
	 *            Json received from server.
	 * @return UI model for resource.
	 * @throws ParseException
	 *             Parsing failed for given data.
	 */
	public abstract List<T> parse(String jsonString) throws ParseException;

	/**
	 * Updates the resource cache by loading data from backend.
	 * 
	 * @param callback
	 *            Listener is notified whether parsing was successful or not.
	 */
	public void load(final FutureCallback<List<T>> callback) {
		final ListeningExecutorBase executorBase = executor;
		final Callable<List<T>> run = new Callable<List<T>>() {

			@Override
			public List<T> call() throws Exception {

				// Execute a get request directly
				final URI resourceUri = new URI(url);
				// A malformed url fails the URI constructor above, and that exception reaches
				// onFailure like any network or parse error.
				final HttpRequest2 request = new HttpRequest2();
				final BaseTransportConfig reqForParsingConfig = new BaseTransportConfig();
				reqForParsingConfig.verboseLogging = true;
				reqForParsingConfig.useOfflineResources = false;
				request.options = reqForParsingConfig;
				request.uri = resourceUri;
				final HttpResponse2 rawResponse = client.get(request);

				// The body is always decoded as UTF-8.
				return parse(new String(rawResponse.getRawBody(), "UTF-8"));
			}
		};
		final ListeningExecutorService executorService = executorBase.executor;
		final HandlerFactory handlerFactory = executorBase.handlerFactory;
		// Each call submits a new request. Concurrent loads each overwrite the cache when they
		// finish, so the last one to complete wins.
		final ListenableFuture<List<T>> resultFuture = executorService.submit(run);
		new ChainedFuture<>(resultFuture, executorService, handlerFactory).addListener(new FutureCallback<List<T>>() {

			@Override
			public void onFailure(final Throwable throwable) {
				// Clear the cache so that no data is available after a failure.
				cache.set(new ArrayList<T>());
				// The cache is emptied before the callback runs, so the callback already sees no
				// data.
				if (callback != null) {
					callback.onFailure(throwable);
				}

				Log.e("OfflineResourceService", "Failed to load resources.", throwable);
			}

			@Override
			public void onSuccess(final List<T> result) {
				// The cache is replaced before the callback runs, so getCache inside onSuccess
				// returns this result.
				cache.set(result);

				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		});
	}
}
