/*
 * Holds a named manifest: a replaceable update policy and a map of resources, both public for
 * callers to fill, while toString shows only the name.
 */
package app.offline;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OfflineResourcesManifest  {
    public static final Logger log = LoggerFactory.getLogger(OfflineResourcesManifest.class);
    
    public UpdatePolicy updatePolicy;

    /**
     * A later put with the same key replaces the earlier resource.
     */
    public final Map<String /*url*/, OfflineResource> resources = new HashMap<>();
    public final String name;
    
    public OfflineResourcesManifest(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "OfflineResourcesManifest ["+ name + "]";
    }
}
