package app.offline;

import java.util.HashMap;
import java.util.Map;

import n.e.b_2;
import n.e.c_2;

public final class OfflineResourcesManifest  {
    public static final b_2 log = c_2.c(OfflineResourcesManifest.class);
    
    public UpdatePolicy updatePolicy;

    /**
     * Keyed by url; putting a second resource with the same url replaces the first.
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
