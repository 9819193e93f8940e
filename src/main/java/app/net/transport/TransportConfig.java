package app.net.transport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Settings of the HTTP transport, read by HttpClientFactory from the "http-config" node. The
 * builder's field names do not all match the config keys that feed them; HttpClientFactory holds
 * that mapping. Timeouts are in milliseconds.
 */
public class TransportConfig {

    public final int maxConnectionsPerRoute;
    public final int maxConnections;
    public final int connectTimeout;
    public final int socketTimeout;
    public final boolean useCompression;
    public final boolean followRedirects;
    public final String contentCharset;
    public final boolean cacheEnabled;
    public final boolean allowSelfSignedCertificates;
    public final boolean trustAllHosts;
    public final boolean retryOnFailure;
    public final boolean enableDebugLogging;
    public final boolean useProxy;

    /** Offline resources: manifest URL, bundled copies (assets path), url-to-file mapping, disk cache. */
    public final String resourcesUrl;
    public final String resourcesDirectory;
    public final String mappingFile;
    public final String cacheDirectory;
    public final long cacheSize;

    /** Client certificate: a key store in the assets. */
    public final boolean useClientKeyStore;
    public final String clientKeyStoreFile;
    public final String clientKeyStoreType;
    public final String clientKeyStorePassword;

    /** Server trust: comma-separated asset paths of the X.509 certificates to trust. */
    public final boolean useTrustCertificates;
    public final String trustCertificates;

    /** HTTP basic authentication per host and port. */
    public final boolean hasCredentials;
    public final List<AuthCredential> credentials;

    /** Headers sent with every request; a request's own headers win. */
    public final Map<String, String> defaultHeaders;

    /**
     * @param defaultHeaders headers sent with every request, may be null
     */
    public TransportConfig(TransportConfigBuilder builder, Map<String, String> defaultHeaders) {
        this.maxConnectionsPerRoute = builder.maxConnectionsPerRoute;
        this.maxConnections = builder.maxConnections;
        this.connectTimeout = builder.connectTimeout;
        this.socketTimeout = builder.socketTimeout;
        this.useCompression = builder.useCompression;
        this.followRedirects = builder.followRedirects;
        this.contentCharset = builder.contentCharset;
        this.cacheEnabled = builder.cacheEnabled;
        this.allowSelfSignedCertificates = builder.allowSelfSignedCertificates;
        this.trustAllHosts = builder.trustAllHosts;
        this.retryOnFailure = builder.retryOnFailure;
        this.enableDebugLogging = builder.enableDebugLogging;
        this.useProxy = builder.useProxy;
        this.resourcesUrl = builder.resourcesUrl;
        this.resourcesDirectory = builder.resourcesDirectory;
        this.mappingFile = builder.mappingFile;
        this.cacheDirectory = builder.cacheDirectory;
        this.cacheSize = builder.cacheSize;
        this.useClientKeyStore = builder.useClientKeyStore;
        this.clientKeyStoreFile = builder.clientKeyStoreFile;
        this.clientKeyStoreType = builder.clientKeyStoreType;
        this.clientKeyStorePassword = builder.clientKeyStorePassword;
        this.useTrustCertificates = builder.useTrustCertificates;
        this.trustCertificates = builder.trustCertificates;
        this.hasCredentials = builder.hasCredentials;
        this.credentials = builder.credentials != null
                ? Collections.unmodifiableList(new ArrayList<>(builder.credentials))
                : Collections.<AuthCredential>emptyList();
        this.defaultHeaders = defaultHeaders != null
                ? Collections.unmodifiableMap(defaultHeaders)
                : Collections.<String, String>emptyMap();
    }

    public static class TransportConfigBuilder {
        public int maxConnectionsPerRoute;
        public int maxConnections;
        public int connectTimeout;
        public int socketTimeout;
        public boolean useCompression;
        public boolean followRedirects;
        public String contentCharset;
        public boolean cacheEnabled;
        public boolean allowSelfSignedCertificates;
        public boolean trustAllHosts;
        public boolean retryOnFailure;
        public boolean enableDebugLogging;
        public boolean useProxy;
        public String resourcesUrl;
        public String resourcesDirectory;
        public String mappingFile;
        public String cacheDirectory;
        public long cacheSize;
        public boolean useClientKeyStore;
        public String clientKeyStoreFile;
        public String clientKeyStoreType;
        public String clientKeyStorePassword;
        public boolean useTrustCertificates;
        public String trustCertificates;
        public boolean hasCredentials;
        public List<AuthCredential> credentials;
    }

    /**
     * User name and password for one host and port; "ANY" matches every host or port.
     */
    public static class AuthCredential {
        public final String host;
        public final String port;
        public final String username;
        public final String password;

        public AuthCredential(String host, String port, String username, String password) {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
        }

        public boolean matches(String requestHost, int requestPort) {
            // The "url" key may hold a plain host or a whole URL.
            String h = host.contains("://") ? java.net.URI.create(host).getHost() : host;
            boolean hostOk = "ANY".equals(host) || (h != null && h.equalsIgnoreCase(requestHost));
            boolean portOk = "ANY".equals(port) || port.equals(String.valueOf(requestPort));
            return hostOk && portOk;
        }
    }
}
