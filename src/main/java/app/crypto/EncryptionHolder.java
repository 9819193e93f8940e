/*
 * Holds a StreamSource that the constructor creates as a new AssetSource.
 */
package app.crypto;

import app.storage.impl.AssetSource;
import app.storage.impl.StreamSource;

public class EncryptionHolder {
    public final StreamSource keyStore;

    public EncryptionHolder() {
        this.keyStore = new AssetSource();
    }
}
