package app.network;

import app.core.CachingSource;
import app.http.client.HttpClientFactory;
import app.net.transport.Transport;

/**
 * Builds the application's HTTP transport (offline resources over status checks over the
 * network) from the "http-config" node of the environment-aware configuration.
 */
public class NetworkModule {

    public Transport createHttp(CachingSource configService) {
        return new HttpClientFactory().createHttpClient(configService);
    }
}
