/*
 * Resolves string keys to bytes read from a StreamSource under a base path. The constructor can
 * load a lookup file of key=value lines into the properties map. For each key, getIfPresent first
 * tries the key as given, then the key with keyPattern removed, and if neither is in the map it
 * builds a path from the key. It then reads that path relative to basePath. Writes only call
 * onWrite, and invalidate does nothing, so the overrides never throw as ReadOnlyCache's would.
 */
package app.cache;

import app.storage.impl.AssetSource;
import app.storage.impl.StreamSource;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetLoader<K> extends ReadOnlyCache<K, byte[]> {

    public static final Logger LOG = LoggerFactory.getLogger(AssetLoader.class);

    public final String basePath;
    public final String keyPattern;
    public Map<String, String> properties;
    public StreamSource fileSource;

    public AssetLoader(String basePath, String extraPattern, String lookupFile, StreamSource fileSource) throws IOException {
        Map<String, String> properties = new HashMap<>();
        if (!StringUtils.isEmpty(lookupFile)) {
            lookupFile = basePath + "/" + lookupFile;
            String propertiesContent;
            // The cast throws ClassCastException unless fileSource is an AssetSource; this cast
            // applies only when a lookup file is given.
            try (InputStream in = ((AssetSource) fileSource).open(lookupFile)) {
                propertiesContent = IOUtils.toString(in, "UTF-8");
            }
            String eol = System.getProperty("line.separator");
            for (String line : propertiesContent.split(eol)) {
                // The last '=' splits the line, so a key may contain '=' but a value cannot:
                // "a=b=c" gives key "a=b" and value "c". A line with no '=' or nothing before it
                // is skipped.
                int i = line.lastIndexOf('=');
                if (i > 0) {
                    String key = line.substring(0, i);
                    String value = line.substring(i + 1);
                    properties.put(key.trim(), value.trim());
                }
            }
        }
        this.basePath = basePath;
        this.keyPattern = extraPattern;
        this.properties = properties;
        this.fileSource = fileSource;
    }

    public void onWrite() {

    }

    @Override
    public void invalidate(Object ukey) {

    }

    @Override
    public byte[] getIfPresent(Object key) {

        if (!(key instanceof String)) {
            throw new IllegalArgumentException("The key must be String");
        }
        String ukey = (String) key;
        // First try with the original query
        String lookup = properties.get(ukey);
        if (lookup == null) {
            // Normalize the key removing any pattern
            ukey = ukey.replaceAll(keyPattern, "");
            lookup = properties.get(ukey);
        }
        if (lookup == null) {
            // Replace query separators to get a local path
            lookup = ukey.replaceAll("[\\?\\&]", "_");
        }
        // Adds a slash only when neither side has one: "assets" and "a.png" give "assets/a.png".
        if (!(basePath.endsWith("/") || lookup.startsWith("/"))) {
            lookup = "/" + lookup;
        }
        String location = basePath + lookup;

        // Finally, try to load the resolved resource
        byte[] result = null;
        if (location != null) {
            try (InputStream in = fileSource.open(location)) {
                result = IOUtils.toByteArray(in);
                LOG.debug("File '" + location + "' loaded from assets");
            } catch (FileNotFoundException e) {
                LOG.warn("File '" + location + "' not found in assets");
            } catch (IOException e) {
                LOG.error("Error loading file '" + location + "' from assets", e);
            }
        }
        return result;
    }

    @Override
    public void put(K upath, byte[] xcontent) {
        onWrite();
    }

}
