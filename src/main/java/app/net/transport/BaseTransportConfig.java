package app.net.transport;

/**
 * Per-request options (HttpRequest2.options). A request without options behaves as with a fresh
 * instance, all flags set:
 * <ul>
 * <li>allowResponseCache: StatusCodeChecker checks the status (false lets error statuses through)</li>
 * <li>verboseLogging: HttpOfflineResourceSupplier looks the URI up in the offline resources (false
 * sends the request straight to the network)</li>
 * <li>useOfflineResources: JsonValidator parses the body into a JSONObject</li>
 * </ul>
 */
public class BaseTransportConfig {
    public boolean allowResponseCache = true;
    public boolean verboseLogging = true;
    public boolean useOfflineResources = true;
}
