/*
 * Static URL helpers on java.net.URI: one trims a url to its base, the other tests absoluteness;
 * both log and fall back on malformed input.
 */
package app.offline;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UrlUtils {
    public static final Logger log = LoggerFactory.getLogger(UrlUtils.class);
    
    public static String getBaseUrl(String url) {
        try {
            URI u = new URI(url);
            String scheme = u.getScheme();
            String host = u.getHost();
            // Relative or host-less inputs such as "a/b.json" land in the catch and come back
            // unchanged.
            if (scheme == null || host == null) throw new URISyntaxException(url, "Invalid url, scheme or host is not defined");
            int port = u.getPort();
            String path = u.getPath();
            int lastSlash = path.lastIndexOf('/');
            String lastPath = lastSlash >= 0 ? path.substring(0, lastSlash) : "";
            
            return new StringBuilder(url.length()).append(scheme).append("://").append(host).append((port != -1 ? ":" + port : "")).append(lastPath).toString();
        } catch (URISyntaxException e) {
            log.warn(url + " is not valid url");
            return url;
        }
    }

    /**
     * Checks if the specified url is an absolute URI.
     * 
     * @param url the url to check
     * @return true if the url is an absolute URI.
     */
    public static boolean isAbsoluteUrl(String url) {
        try {
            URI uri = new URI(url);
            // Absolute means a scheme is present.
            return uri.isAbsolute();
        } catch (URISyntaxException e) {
            log.error("Can not check if url is absolute: " + url + " is not an url.", e);
            // Malformed input counts as not absolute.
            return false;
        }
    }
}
