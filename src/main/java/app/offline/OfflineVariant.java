package app.offline;

import java.util.List;

import app.offline.UpdatePolicy.AutoUpdate;

/**
 * A variant of the offline content.
 */
public class OfflineVariant extends OfflineResource {
    public OfflineVariant(List<String> tags, String url, String lastModified, String etag) {
        // Variants are never packages and carry no update policy of their own.
        super(url, false, lastModified, etag, null, null);
    }
    
    /** Not supported for variants */
    @Override
    public AutoUpdate getAutoUpdate() {
        // Throws instead of falling back to the base class default of off.
        throw new UnsupportedOperationException();
    }
    
    /** Not supported for variants */
    @Override
    public long getCheckFrequency() {
        throw new UnsupportedOperationException();
    }
}
