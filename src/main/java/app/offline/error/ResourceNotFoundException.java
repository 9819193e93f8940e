package app.offline.error;

import java.io.IOException;

/**
 * An offline resource (or the offline-resources manifest) has neither a bundled copy nor a copy
 * in the disk cache.
 */
public class ResourceNotFoundException extends IOException {

    public ResourceNotFoundException(String url) {
        super("Offline resource not found: " + url);
    }
}
